package app.driveridusers

import com.google.gson.annotations.SerializedName

/**
 * Both ids may be null. Gson reads them from the keys CompanyId and SelectedUserId.
 */
data class DriverIdUsersInputDataContainer(
    @SerializedName("CompanyId")
    val companyId: Int?,
    @SerializedName("SelectedUserId")
    val selectedUserId: Int?
)

/** The name the device scan and overview screens use for this container. */
typealias DriverIdUsersInputContainer = DriverIdUsersInputDataContainer
