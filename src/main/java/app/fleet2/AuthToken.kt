/*
 * Holds one driverIdentity string, which Gson fills from the JSON field of the same name. Two
 * tokens are equal exactly when their identity strings match, and hashCode uses the same string,
 * so tokens work as map or set keys.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class AuthToken(
    @SerializedName("driverIdentity")
    private val driverIdentity: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthToken) return false

        if (driverIdentity != other.driverIdentity) return false

        return true
    }

    override fun hashCode(): Int {
        return driverIdentity.hashCode()
    }

    override fun toString(): String {
        return "VolvoFinansAuthToken(driverIdentity=$driverIdentity)"
    }
}
