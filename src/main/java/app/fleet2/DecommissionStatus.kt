package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * -1 is unspecified, and 0 to 3 match their SerializedName strings.
  */
 enum class DecommissionStatus(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    damaged(0),

    @SerializedName("1")
    decommissioned(1),

    @SerializedName("2")
    inspectionDrivingBan(2),

    @SerializedName("3")
    deregistered(3)
}
