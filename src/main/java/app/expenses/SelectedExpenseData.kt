/*
 * Bundles a selected claim, its base expense type and the details action. Gson keys come from
 * SerializedName, and equality covers all three fields.
 */
package app.expenses

import app.expense.BaseExpenseType
import app.expense.Claim
import com.google.gson.annotations.SerializedName

class SelectedExpenseData(
    @field:SerializedName("Expense") val expense: Claim?,
    @field:SerializedName("BaseExpenseType") val baseExpenseType: BaseExpenseType?,
    @field:SerializedName("ExpenseDetailsActionType") val detailsActionType: DetailsActionType
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SelectedExpenseData) return false
        val that = o
        // Claim and BaseExpenseType are compared with their own equals, so equality here reaches
        // only as far as those classes define it. The action is compared by identity.
        if (if (expense != null) expense != that.expense else that.expense != null) return false
        return (if (baseExpenseType != null) baseExpenseType == that.baseExpenseType else that.baseExpenseType == null) && detailsActionType === that.detailsActionType
    }

    override fun hashCode(): Int {
        // A null part adds 0 before the next multiplication by 31.
        var result = if (expense != null) expense.hashCode() else 0
        result = 31 * result + if (baseExpenseType != null) baseExpenseType.hashCode() else 0
        result = 31 * result + detailsActionType.hashCode()
        return result
    }

    override fun toString(): String {
        return "SelectedExpenseDataContainer(" +
                "expense=" + expense +
                ", baseExpenseType=" + baseExpenseType +
                ", detailsActionType=" + detailsActionType +
                ")"
    }
}
