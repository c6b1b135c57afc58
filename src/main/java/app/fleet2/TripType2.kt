/*
 * Lists trip record kinds, such as parent, child and adjustment, as the codes -1 to 6, which Gson
 * matches on the annotated numbers.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class TripType2(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") regular(0),
  @SerializedName("1") deleted(1),
  @SerializedName("2") parent(2),
  @SerializedName("3") child(3),
  @SerializedName("4") adjustment(4),
  @SerializedName("5") protectedState(5),
  @SerializedName("6") rental(6),
}
