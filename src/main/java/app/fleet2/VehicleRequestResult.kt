/*
 * Reports vehicle request outcomes as the codes -1 to 7, with success at 0. Codes 5 and 6 concern
 * the vehicle, while 7, userNotActive, has the same code as in UserRequestResult.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class VehicleRequestResult(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") success(0),
  @SerializedName("1") fail(1),
  @SerializedName("2") braroVelDisabled(2),
  @SerializedName("3") invalidAuthToken(3),
  @SerializedName("4") invalidRegistrationNumber(4),
  @SerializedName("5") vehicleNotRegistered(5),
  @SerializedName("6") vehicleNotActive(6),
  @SerializedName("7") userNotActive(7),
  ;

  companion object
}
