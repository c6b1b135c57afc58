/*
 * Pairs a preformatted total amount string with an expense count, compared by value.
 */
package app.expenses

class SelectedExpensesSummary(val totalAmount: String, val countExpenses: Int) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SelectedExpensesSummary) return false
        val that = o
        // Equal only when the amount strings match exactly and the counts are equal, so "5.0" and
        // "5.00" are different.
        return if (if (totalAmount != null) totalAmount != that.totalAmount else that.totalAmount != null) false else countExpenses == that.countExpenses
    }

    override fun hashCode(): Int {
        var result = if (totalAmount != null) totalAmount.hashCode() else 0
        // For amount "12.50" and count 3, the hash is 31 times the string's hash, plus 3.
        result = 31 * result + countExpenses
        return result
    }

    override fun toString(): String {
        return "SelectedExpensesDataContainer(" +
                "totalAmount=" + totalAmount +
                ", countExpenses=" + countExpenses +
                ")"
    }
}
