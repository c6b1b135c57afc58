package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Values -1 to 4 are contiguous and equal their SerializedName strings.
  */
 enum class OdometerSource2(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    gnss(0),

    @SerializedName("1")
    obd(1),

    @SerializedName("2")
    totalOdometer(2),

    @SerializedName("3")
    oemOdometer(3),

    @SerializedName("4")
    apiOdometer(4)
}
