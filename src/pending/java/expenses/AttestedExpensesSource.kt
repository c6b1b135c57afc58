package expenses

import expensemodel.Expense
import expenseservice.ExpenseService
import expensestatus.ExpenseStatus
import java.util.Date

class AttestedExpensesSource(private val expenseService: ExpenseService) : ExpensesSource {
    override fun getExpenses(from: Date?, to: Date?): nz.i_2<List<Expense>> =
        expenseService.getExpensesInPeriod(from ?: Date(), to ?: Date(), ExpenseStatus.attested)
}
