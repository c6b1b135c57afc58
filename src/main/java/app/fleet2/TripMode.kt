/*
 * Lists trip modes as the codes -1 to 5, split into smartMode and classic kinds. The empty
 * companion object allows extensions on TripMode.Companion.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class TripMode(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") smartModeHome(0),
  @SerializedName("1") smartModeOffice(1),
  @SerializedName("2") smartModeWork(2),
  @SerializedName("3") classicPrivate(3),
  @SerializedName("4") classicWork(4),
  @SerializedName("5") classicUnspecified(5),
  ;

  companion object
}
