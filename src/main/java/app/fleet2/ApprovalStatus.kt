/*
 * Approval status codes; attested and approved swap numbers compared with ApprovalState, so the
 * two enums cannot be converted by value.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ApprovalStatus(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),
    @SerializedName("0")
    notApproved(0),
    @SerializedName("1")
    approved(1),
    @SerializedName("2")
    attested(2),
    @SerializedName("3")
    exported(3);
}
