package expenses

import expensemodel.Expense
import expenseservice.ExpenseService
import expensestatus.ExpenseStatus
import java.util.Date

class ApprovedExpensesSource(private val expenseService: ExpenseService) : ExpensesSource {
    /**
     * from and to are ignored; only the approved status selects expenses.
     */
    override fun getExpenses(from: Date?, to: Date?): nz.i_2<List<Expense>> =
        expenseService.getExpensesByStatus(ExpenseStatus.approved)
}
