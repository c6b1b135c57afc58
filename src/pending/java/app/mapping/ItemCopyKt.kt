package app.mapping

import app.expense.Deduction

/**
 * Copies only the six listed fields; any other Deduction field keeps its constructor default.
 */
fun Deduction.copy(): Deduction {
    val copy = Deduction()
    copy.allowanceDeductionId = this.allowanceDeductionId
    copy.isDeductBreakfast = this.isDeductBreakfast
    copy.isDeductLunch = this.isDeductLunch
    copy.isDeductDinner = this.isDeductDinner
    copy.deductionDate = this.deductionDate
    copy.isDeductAccommodation = this.isDeductAccommodation
    return copy
}
