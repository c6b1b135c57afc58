package app.expense

import ww.c_2

/**
 * All fields are read-only outside this class. vatRate is a nullable whole number.
 */
class ExpenseRate : BaseExpenseType() {

    @c_2("IsRepresentation")
    var isRepresentation: Boolean = false
        private set

    @c_2("VatRate")
    var vatRate: Int? = null
        private set

    @c_2("Currency")
    var currency: String? = null
        private set
}
