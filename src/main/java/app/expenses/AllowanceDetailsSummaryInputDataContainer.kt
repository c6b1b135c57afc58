/*
 * Carries an allowance and whether it is a day allowance as one value, with equality, hash and
 * text built from both fields.
 */
package app.expenses

import app.expense.Allowance

class AllowanceDetailsSummaryInputDataContainer(val allowance: Allowance?, val isDayAllowance: Boolean)
{
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is AllowanceDetailsSummaryInputDataContainer) return false
        val that = o
        // Null-safe equality on allowance: two nulls match, but a null and a non-null do not.
        if (if (allowance != null) allowance != that.allowance else that.allowance != null) return false
        return isDayAllowance == that.isDayAllowance
    }

    override fun hashCode(): Int {
        // Example: a null allowance with isDayAllowance true hashes to 31 * 0 + 1 = 1.
        var result = if (allowance != null) allowance.hashCode() else 0
        result = 31 * result + if (isDayAllowance) 1 else 0
        return result
    }

    override fun toString(): String {
        return "AllowanceDetailsSummaryInputDataContainer(" +
                "allowance=" + allowance +
                ", isDayAllowance=" + isDayAllowance +
                ")"
    }
}
