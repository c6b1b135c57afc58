/*
 * Result of account creation: login, identity provider, and whether login should start (false
 * unless given).
 */
package account.device

import app.fleet2.IdentityProvider
import com.google.gson.annotations.SerializedName

data class CreateAccountDeviceOutputDataContainer(
    @SerializedName("Login") val login: String?,
    @SerializedName("AuthenticationType") val authenticationType: IdentityProvider?,
    @SerializedName("ShouldStartLogin") val shouldStartLogin: Boolean = false
)
