/*
 * One adapter row: its view type and the group or claim it shows.
 */
package expenses

data class ExpensesRecyclerViewItem(var viewType: ExpenseViewType = ExpenseViewType.unspecified, var anObject: Any? = null)
