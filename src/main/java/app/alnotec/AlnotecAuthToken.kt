package app.alnotec

import com.google.gson.annotations.SerializedName

/**
 * The Alnotec partner credentials as the partner calls send them: the session's Alnotec user name
 * and password, as JSON (then Base64).
 */
class AlnotecAuthToken(
    @SerializedName("username")
    private val username: String,
    @SerializedName("password")
    private val password: String
)
