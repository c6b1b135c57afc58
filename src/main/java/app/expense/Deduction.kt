/*
 * Holds the deductions for one date of an allowance: flags for breakfast, lunch, dinner and
 * accommodation. The id stays -1 until JSON supplies one.
 */
package app.expense

import java.util.Date
import com.google.gson.annotations.SerializedName

class Deduction {

    @SerializedName("DeductionDate")
    var deductionDate: Date? = null

    @SerializedName("DeductBreakfast")
    var deductBreakfast: Boolean = false

    @SerializedName("DeductLunch")
    var deductLunch: Boolean = false

    @SerializedName("DeductDinner")
    var deductDinner: Boolean = false

    /**
     * The annotation string, not the property name, sets the JSON key, so the key must stay
     * exactly as written.
     */
    @SerializedName("DeductAccomodation")
    var deductAccommodation: Boolean = false

    @SerializedName("AllowanceDeductionId")
    var allowanceDeductionId: Int = -1
}
