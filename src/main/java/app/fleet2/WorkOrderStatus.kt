/*
 * Work-order states whose codes jump in steps (10, 30, 50, 80, 85, 90), so a code is not the
 * constant's ordinal.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class WorkOrderStatus(val value: Int){
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("10")
    newStatus(10),

    @SerializedName("30")
    newAssignedToUser(30),

    @SerializedName("50")
    assigned(50),

    @SerializedName("80")
    completed(80),

    @SerializedName("85")
    approved(85),

    @SerializedName("90")
    archived(90)
}
