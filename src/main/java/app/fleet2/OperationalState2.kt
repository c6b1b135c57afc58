package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Values -1 to 3 match the SerializedName strings one for one.
  */
 enum class OperationalState2(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    operational(0),

    @SerializedName("1")
    outOfOrder(1),

    @SerializedName("2")
    damage(2),

    @SerializedName("3")
    operationalDamage(3)
}
