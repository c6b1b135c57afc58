/*
 * Holds session data read from JSON. userId stays -1 and the other fields stay null when their
 * keys are missing.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class UserSession {

  @SerializedName("UserId")
  var userId: Int = -1

  @SerializedName("Login")
  var login: String? = null

  @SerializedName("BaseUrl")
  var baseUrl: String? = null

  @SerializedName("IsServiceUser")
  var serviceUser: Boolean? = null
}
