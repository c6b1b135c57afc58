package app.api2

import java.util.Date
import ww.c_2

/**
 * Every flag defaults to false and the date to null, so a no-argument instance deducts nothing.
 */
data class AllowanceDeductionBody(
    @c_2("DeductionDate") val deductionDate: Date? = null,
    @c_2("DeductBreakfast") val deductBreakfast: Boolean = false,
    @c_2("DeductLunch") val deductLunch: Boolean = false,
    @c_2("DeductDinner") val deductDinner: Boolean = false,
    @c_2("DeductAccomodation") val deductAccomodation: Boolean = false
)
