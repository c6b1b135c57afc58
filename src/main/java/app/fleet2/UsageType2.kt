package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Values -1 to 3 each match the SerializedName string above them.
  */
 enum class UsageType2(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    workType(0),

    @SerializedName("1")
    privateType(1),

    @SerializedName("2")
    automatic(2),

    @SerializedName("3")
    notAllowed(3)
}
