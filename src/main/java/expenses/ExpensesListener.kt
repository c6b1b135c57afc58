/*
 * Callbacks from ExpensesAdapter for selection changes and for taps on an expense cell.
 */
package expenses

import app.expense.Claim

interface ExpensesListener {
    fun onExpenseListChanged()
    fun onExpenseClicked(expense: Claim)
}
