/*
 * Holds a deduction date and flags for breakfast, lunch, dinner and accommodation; every parameter
 * defaults, so an argument-free instance has no date and no deductions.
 */
package app.api2

import java.util.Date
import com.google.gson.annotations.SerializedName

data class AllowanceDeductionBody(
    @SerializedName("DeductionDate") val deductionDate: Date? = null,
    @SerializedName("DeductBreakfast") val deductBreakfast: Boolean = false,
    @SerializedName("DeductLunch") val deductLunch: Boolean = false,
    @SerializedName("DeductDinner") val deductDinner: Boolean = false,
    @SerializedName("DeductAccomodation") val deductAccomodation: Boolean = false
)
