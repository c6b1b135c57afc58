/*
 * Folds expenses into one ExpenseTotal per category by a linear search over the totals built so
 * far, and a null amount counts as 0.0.
 */
package expenses

import expensemodel.Expense
import expensetotals.ExpenseTotal

class ExpenseTotalsMapper {
    // Sums the expense amounts per category, keeping the order in which categories first appear.
    fun mapToTotals(expensesList: List<Expense>): List<ExpenseTotal> {
        val list = mutableListOf<ExpenseTotal>()
        for (expense in expensesList) {
            var found = false
            for (total in list) {
                // Categories are compared with ==, so null categories share one total; for example
                // fuel 10, food null and fuel 5.5 give fuel 15.5 and food 0.0.
                if (total.category == expense.category) {
                    total.amount = total.amount + (expense.amount ?: 0.0)
                    found = true
                    break
                }
            }
            if (!found) {
                val total = ExpenseTotal()
                total.amount = expense.amount ?: 0.0
                total.category = expense.category
                list.add(total)
            }
        }
        return list
    }
}
