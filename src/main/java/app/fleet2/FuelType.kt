/*
 * Maps the fuel codes -1 to 6 from JSON. fromValue scans the constants in order and returns null
 * when nothing matches, so 1 gives diesel and 7 gives null.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class FuelType(val value: Int) {
  @SerializedName("-1") notAvailable(-1),
  @SerializedName("0") gasoline(0),
  @SerializedName("1") diesel(1),
  @SerializedName("2") e85(2),
  @SerializedName("3") cng(3),
  @SerializedName("4") other(4),
  @SerializedName("5") electric(5),
  @SerializedName("6") hydrogen(6),
  ;

  companion object {
    fun fromValue(value: Int) = values().firstOrNull {
      it.value == value
    }
  }
}
