/*
 * Holds the input for the expense details screen: the chosen expense rate, its description, an
 * optional id and the action to take. It travels through an Intent as Gson JSON keyed by the
 * SerializedName values, and equals and hashCode compare it field by field.
 */
package app.expenses

import app.expense.ExpenseRate
import com.google.gson.annotations.SerializedName

class ExpenseTypeInput(
    @field:SerializedName("ExpenseType") val expenseType: ExpenseRate?,
    @field:SerializedName("ExpenseTypeDescription") val expenseTypeDescription: String?,
    @field:SerializedName("ExpenseId") val expenseId: Int?,
    @field:SerializedName("ExpenseDetailsActionType") val expenseDetailsActionType: DetailsActionType
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ExpenseTypeInput) return false
        val that = o
        // Null matches only null, and other values use their own equals. So whether two rates
        // match depends on ExpenseRate's equals.
        if (if (expenseType != null) expenseType != that.expenseType else that.expenseType != null) return false
        if (if (expenseTypeDescription != null) expenseTypeDescription != that.expenseTypeDescription else that.expenseTypeDescription != null) return false
        return (if (expenseId != null) expenseId == that.expenseId else that.expenseId == null) && expenseDetailsActionType === that.expenseDetailsActionType
    }

    override fun hashCode(): Int {
        // For example, with only the action set, the steps give 0, then 31*0+0, then 31*0+0, then
        // 31*0 plus the action's hash. The result is just the action's hash.
        var result = if (expenseType != null) expenseType.hashCode() else 0
        result = 31 * result + if (expenseTypeDescription != null) expenseTypeDescription.hashCode() else 0
        result = 31 * result + if (expenseId != null) expenseId.hashCode() else 0
        result = 31 * result + expenseDetailsActionType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExpenseTypeInputDataContainer(" +
                "expenseType=" + expenseType +
                ", expenseTypeDescription=" + expenseTypeDescription +
                ", expenseId=" + expenseId +
                ", expenseDetailsActionType=" + expenseDetailsActionType +
                ")"
    }
}
