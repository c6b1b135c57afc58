package deductions

import app.expense.Deduction

/**
 * The adapter passes its own list, whose items it has already updated.
 */
interface DeductionsListener {
    /**
     * Called when a meal check box of a deduction is toggled.
     * @param deductions the adapter's current deductions
     */
    fun onDeductionsChanged(deductions: List<Deduction>)
}
