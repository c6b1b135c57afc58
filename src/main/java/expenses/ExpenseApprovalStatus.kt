/*
 * Maps integer approval codes to statuses, which Gson serializes under their numeric strings;
 * fromValue returns null for an unknown code.
 */
package expenses

import com.google.gson.annotations.SerializedName

enum class ExpenseApprovalStatus(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") delete(0),
    @SerializedName("1") approve(1),
    @SerializedName("2") undoApprove(2),
    @SerializedName("3") attest(3);

    companion object {
        fun fromValue(value: Int) = ExpenseApprovalStatus.values().firstOrNull { it.value == value }
    }
}
