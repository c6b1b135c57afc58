/*
 * Common contract for expense lists delivered once as a Single, with optional from and to dates.
 */
package expenses

import expensemodel.Expense
import java.util.Date
import io.reactivex.Single

interface ExpensesSource {
    fun getExpenses(from: Date?, to: Date?): Single<List<Expense>>
}
