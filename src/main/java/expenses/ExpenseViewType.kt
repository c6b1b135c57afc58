/*
 * Row kinds whose ints act as RecyclerView view types; an unknown int maps to null.
 */
package expenses

enum class ExpenseViewType(val value: Int) {
    unspecified(-1),
    expenseHeader(0),
    expenseCell(1);

    companion object {
        fun fromValue(value: Int) = ExpenseViewType.values().firstOrNull { it.value == value }
    }
}
