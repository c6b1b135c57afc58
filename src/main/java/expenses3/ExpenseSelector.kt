package expenses3

import app.machines3.SearchState

class ExpenseSelector {
    /**
     * Selecting a container also sets modified on every claim in it, so filterSelected later
     * returns them.
     */
    fun setSelected(expensesContainer: SearchState, selected: Boolean) {
        expensesContainer.visible = selected
        expensesContainer.results.forEach { expense ->
            expense.modified = selected
        }
    }

    fun updateSelectionState(expensesContainersList: List<SearchState>) {
        for (expenseContainer in expensesContainersList) {
            // A container counts as selected only if it has claims and all are marked. An empty
            // container stays unselected.
            var result = expenseContainer.results.isNotEmpty()
            for (expense in expenseContainer.results) {
                if (!expense.modified) result = false
            }
            expenseContainer.visible = result
        }
        return
    }

}
