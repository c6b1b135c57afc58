/*
 * Supplies attested expenses within a period, and each null bound becomes the current time, so two
 * nulls give a period from now to now.
 */
package expenses

import expensemodel.Expense
import expenseservice.ExpenseService
import expensestatus.ExpenseStatus
import java.util.Date
import io.reactivex.Single

class AttestedExpensesSource(private val expenseService: ExpenseService) : ExpensesSource {
    override fun getExpenses(from: Date?, to: Date?): Single<List<Expense>> =
        expenseService.getExpensesInPeriod(from ?: Date(), to ?: Date(), ExpenseStatus.attested)
}
