/*
 * Reports registration outcomes as the codes -1 to 4. The same names use other numbers in
 * CreateUserResult: userAlreadyExists is 4 here and 5 there.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class RegisterResult(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") failed(0),
  @SerializedName("1") success(1),
  @SerializedName("2") noAccess(2),
  @SerializedName("3") invalidEmail(3),
  @SerializedName("4") userAlreadyExists(4),
}
