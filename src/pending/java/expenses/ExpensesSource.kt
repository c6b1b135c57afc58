package expenses

import expensemodel.Expense
import java.util.Date

interface ExpensesSource {
    /**
     * Either bound may be null; each source decides how to treat it.
     */
    fun getExpenses(from: Date?, to: Date?): nz.i_2<List<Expense>>
}
