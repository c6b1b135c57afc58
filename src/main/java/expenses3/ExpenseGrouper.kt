package expenses3

import app.expense.Claim
import app.i18n.formatDate
import app.i18n.isSameDay
import app.machines3.SearchState
import java.util.Date

class ExpenseGrouper {

    private var groups: MutableList<SearchState> = mutableListOf()
    private var currentGroup: SearchState = SearchState()
    private var currentDate: Date? = null
    private var currentExpenses: MutableList<Claim> = mutableListOf()

    /**
     * Groups a list of expenses by date
     * (It is assumed that the input list is sorted on date (ascending) already.)
     */
    fun groupByDate(expensesList: List<Claim>): List<SearchState> {
        currentDate = null
        groups = mutableListOf()
        // Claims with a null expenseDate join no group. The last index still flushes, so the final
        // group is emitted even when the last claim has no date.
        expensesList.forEachIndexed { index, expense ->

            expense.expenseDate?.let {expenseDate ->
                if (currentDate == null) {
                    currentDate = expenseDate
                    resetGroup()
                }
                if (currentDate != null && !currentDate!!.isSameDay(expenseDate)) {
                    // Flushes before currentDate moves on, so the header still shows the finished
                    // day.
                    flushGroup(expense)
                    currentDate = expenseDate
                    resetGroup()
                }
                currentExpenses.add(expense)
            }
            // flush the last remaining group
            if (index == expensesList.size - 1) {
                flushGroup(expense)
            }
        }
        return groups
    }

    /**
     * Reset the current row and list of expenses.
     */
    private fun resetGroup() {
        currentGroup = SearchState()
        currentExpenses = mutableListOf()
    }

    /**
     * Push the current row and expenses to the groups list.
     */
    private fun flushGroup(expense: Claim) {
        currentGroup.let {
            // The header has day, short month, year and weekday. It is empty when no dated claim
            // was seen.
            it.query = currentDate?.formatDate("d MMM yyyy, EEE") ?: ""
            it.results = currentExpenses
            groups.add(it)
        }
    }

}
