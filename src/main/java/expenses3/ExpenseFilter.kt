package expenses3

import app.expense.Claim

class ExpenseFilter {
    /**
     * Returns a new list of the claims whose modified flag is set, in input order.
     */
    fun filterSelected(expensesList: List<Claim>): List<Claim> {
        val selectedExpenses = mutableListOf<Claim>()
        // add all the selected expenses
        for (expense in expensesList) {
            if (expense.modified) {
                selectedExpenses.add(expense)
            }
        }
        return selectedExpenses
    }
}
