/*
 * Supplies approved expenses, selected by status alone through ExpenseService, and ignores both
 * the from and the to date.
 */
package expenses

import expensemodel.Expense
import expenseservice.ExpenseService
import expensestatus.ExpenseStatus
import java.util.Date
import io.reactivex.Single

class ApprovedExpensesSource(private val expenseService: ExpenseService) : ExpensesSource {
    override fun getExpenses(from: Date?, to: Date?): Single<List<Expense>> =
        expenseService.getExpensesByStatus(ExpenseStatus.approved)
}
