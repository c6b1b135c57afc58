package app.expense

import java.util.Date
import ww.c_2

/**
 * Each flag defaults to false, so a meal or accommodation counts as deducted only when set.
 */
class Deduction {

    @c_2("DeductionDate")
    var deductionDate: Date? = null

    @c_2("DeductBreakfast")
    var deductBreakfast: Boolean = false

    @c_2("DeductLunch")
    var deductLunch: Boolean = false

    @c_2("DeductDinner")
    var deductDinner: Boolean = false

    @c_2("DeductAccomodation")
    var deductAccommodation: Boolean = false

    @c_2("AllowanceDeductionId")
    var allowanceDeductionId: Int = -1
}
