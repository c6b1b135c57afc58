/*
 * Nullable registration number and device code, which Gson maps to capitalized JSON keys.
 */
package adminusers

import com.google.gson.annotations.SerializedName

data class AdminUsersListInputDataContainer(
    @SerializedName("RegistrationNumber")
    val registrationNumber: String?,

    @SerializedName("DeviceCode")
    val deviceCode: String?,
)
