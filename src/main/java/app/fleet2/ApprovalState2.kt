/*
 * Carries an approval state as the integer codes -1 to 3, each constant's value equal to its JSON
 * name.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ApprovalState2(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") none(0),
  @SerializedName("1") attested(1),
  @SerializedName("2") approved(2),
  @SerializedName("3") exported(3),
}
