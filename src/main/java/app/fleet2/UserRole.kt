/*
 * Lists user roles as the codes -1 to 3. It separates drivers with a login from those without, and
 * both from notification users with no login.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class UserRole(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") user(0),
  @SerializedName("1") driver(1),
  @SerializedName("2") driverWithLogin(2),
  @SerializedName("3") notificationUserWithNoLogin(3),
}
