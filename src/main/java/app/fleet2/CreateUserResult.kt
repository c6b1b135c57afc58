/*
 * Reports the outcome of creating a user as the codes -1 to 7. Here success is 1 and failed is 0,
 * so checks on the raw value must not treat 0 as success.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class CreateUserResult(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") failed(0),
  @SerializedName("1") success(1),
  @SerializedName("2") notAllowed(2),
  @SerializedName("3") invalidEmail(3),
  @SerializedName("4") emailNotAllowed(4),
  @SerializedName("5") userAlreadyExists(5),
  @SerializedName("6") deviceAlreadyUsedForCreating(6),
  @SerializedName("7") deviceNotAllowedForCreating(7),
}
