/*
 * Ticket actions with integer codes. Gson maps the quoted codes, so "-1" becomes unspecified and
 * "4" becomes reopen.
 */
package workorder

import com.google.gson.annotations.SerializedName

enum class WorkOrderTicketActionType(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") delete(0),
    @SerializedName("1") accept(1),
    @SerializedName("2") complete(2),
    @SerializedName("3") attest(3),
    @SerializedName("4") reopen(4);

    companion object
}
