/*
 * Builds a new Deduction and copies six fields one by one. Any field not listed keeps the value
 * that Deduction() gives it.
 */
package app.mapping

import app.expense.Deduction

fun Deduction.copy(): Deduction {
    val copy = Deduction()
    copy.allowanceDeductionId = this.allowanceDeductionId
    copy.deductBreakfast = this.deductBreakfast
    copy.deductLunch = this.deductLunch
    copy.deductDinner = this.deductDinner
    copy.deductionDate = this.deductionDate
    copy.deductAccommodation = this.deductAccommodation
    return copy
}
