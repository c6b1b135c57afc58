/*
 * Carries what the allowance details screen is opened with: the allowance rate, its description,
 * an optional id and the action to perform. ExpenseNavigator turns it into JSON for an Intent
 * extra and back, using the SerializedName values as JSON keys. equals and hashCode compare it
 * field by field.
 */
package app.expenses

import app.expense.AllowanceRate
import com.google.gson.annotations.SerializedName

class AllowanceTypeInput(
    @field:SerializedName("AllowanceType") val allowanceType: AllowanceRate?,
    @field:SerializedName("AllowanceTypeDescription") val allowanceTypeDescription: String?,
    @field:SerializedName("AllowanceId") val allowanceId: Int?,
    @field:SerializedName("AllowanceDetailsActionType") val allowanceDetailsActionType: DetailsActionType
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is AllowanceTypeInput) return false
        val that = o
        // A null field matches only null, and other values use their own equals. The enum is
        // compared by identity, which for an enum is the same as equality.
        if (if (allowanceType != null) allowanceType != that.allowanceType else that.allowanceType != null) return false
        if (if (allowanceTypeDescription != null) allowanceTypeDescription != that.allowanceTypeDescription else that.allowanceTypeDescription != null) return false
        return (if (allowanceId != null) allowanceId == that.allowanceId else that.allowanceId == null) && allowanceDetailsActionType === that.allowanceDetailsActionType
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 hash with 0 for each null. An enum's hashCode is its
        // identity hash, so the result can differ between runs and is fit only for in-memory use.
        var result = if (allowanceType != null) allowanceType.hashCode() else 0
        result =
            31 * result + if (allowanceTypeDescription != null) allowanceTypeDescription.hashCode() else 0
        result = 31 * result + if (allowanceId != null) allowanceId.hashCode() else 0
        result = 31 * result + allowanceDetailsActionType.hashCode()
        return result
    }

    override fun toString(): String {
        return "AllowanceTypeInputDataContainer(" +
                "allowanceType=" + allowanceType +
                ", allowanceTypeDescription=" + allowanceTypeDescription +
                ", allowanceId=" + allowanceId +
                ", allowanceDetailsActionType=" + allowanceDetailsActionType +
                ")"
    }
}
