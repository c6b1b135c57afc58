/*
 * Holds server connection settings read with Gson. Each of the first three fields also accepts an
 * alternate JSON key. Calling clean normalizes the URL.
 */
package app.model4

import com.google.gson.annotations.SerializedName
import app.fleet2.IdentityProvider
import app.util.Cleanable

class ServerConfig : Cleanable {
    @SerializedName(value = "Name", alternate = ["SystemName"])
    var systemName: String? = null
    @SerializedName(value = "Url", alternate = ["SystemUrl"])
    var systemUrl: String? = null
    @SerializedName(value = "UserCode", alternate = ["Token"])
    var userCode: String? = null
    @SerializedName("ServiceUserCode")
    val serviceUserCode: String? = null
    @SerializedName("AuthenticationType")
    val authenticationType: IdentityProvider? = null

    // Drops a trailing '/' from the URL.
    override fun clean() {
        systemUrl?.takeIf(String::isNotEmpty)?.let { url ->
            if (url.last().equals('/', ignoreCase = true)) {
                systemUrl = url.dropLast(1)
            }
        }
    }
}
