/*
 * Reports user request outcomes as the codes -1 to 7, with success at 0, unlike CreateUserResult.
 * Codes -1 to 4 and 7 carry the same names as in VehicleRequestResult, while 5 and 6 differ.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class UserRequestResult(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") success(0),
  @SerializedName("1") fail(1),
  @SerializedName("2") braroVelDisabled(2),
  @SerializedName("3") invalidAuthToken(3),
  @SerializedName("4") invalidRegistrationNumber(4),
  @SerializedName("5") userNotRegistered(5),
  @SerializedName("6") userNotAccepted(6),
  @SerializedName("7") userNotActive(7),
  ;

  companion object
}
