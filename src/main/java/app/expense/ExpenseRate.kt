/*
 * Adds to BaseExpenseType a representation flag, an integer VAT rate and a currency, all of them
 * read-only from outside.
 */
package app.expense

import com.google.gson.annotations.SerializedName

class ExpenseRate : BaseExpenseType() {

    @SerializedName("IsRepresentation")
    var isRepresentation: Boolean = false
        private set

    @SerializedName("VatRate")
    var vatRate: Int? = null
        private set

    @SerializedName("Currency")
    var currency: String? = null
        private set
}
