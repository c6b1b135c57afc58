package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Numeric values mirror the SerializedName strings, and -1 stands for unspecified.
  */
 enum class ServiceType2(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    plannedService(0),

    @SerializedName("1")
    unplannedService(1),

    @SerializedName("2")
    inspection(2)
}
