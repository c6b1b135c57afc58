/*
 * Tracks device lifecycle states as the integer codes -1 to 9. unknown (8) is a state of its own,
 * separate from unspecified (-1).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class DeviceStatus(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") active(0),
  @SerializedName("1") shelfed(1),
  @SerializedName("2") inactive(2),
  @SerializedName("3") delivered(3),
  @SerializedName("4") installed(4),
  @SerializedName("5") inService(5),
  @SerializedName("6") inServiceAutoBackToActive(6),
  @SerializedName("7") notWorking(7),
  @SerializedName("8") unknown(8),
  @SerializedName("9") replacePending(9),
}
