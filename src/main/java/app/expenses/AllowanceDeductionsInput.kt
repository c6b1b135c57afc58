/*
 * Wraps an optional list of deductions so that instances compare and hash by value.
 */
package app.expenses

import app.expense.Deduction

class AllowanceDeductionsInput(val deductions: List<Deduction>?)
{
    /**
     * Two instances are equal when both lists are null or the lists hold equal elements in the
     * same order. hashCode gives 0 for a null list to match.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is AllowanceDeductionsInput) return false
        val that = o
        if (if (deductions != null) deductions != that.deductions else that.deductions != null) return false
        return true
    }

    override fun hashCode(): Int {
        return deductions?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AllowanceDetailsDeductionInputDataContainer(" +
                "deductionsList=" + deductions +
                ")"
    }
}
