/*
 * Holds the signed-in user's profile, permissions, feature flags and company as Gson reads them
 * from PascalCase keys. The class has a no-argument constructor, so keys missing from the JSON
 * keep their initializer defaults, such as false for flags and empty lists. Private fields without
 * accessors are filled during parsing but can't be read from outside. Only the recommended install
 * device has a getter and setter, so it is the only field that can be replaced after parsing.
 */
package app.model4

import app.device.Device
import app.fleet2.Company2
import com.google.gson.annotations.SerializedName

class UserInfo2 {
    @SerializedName("ShowSplitOngoingTripFunctionality")
    val isShowSplitOngoingTripFunctionality: Boolean = false
    @SerializedName("ShowInstallationMachineImage")
    private val showInstallationMachineImage: Boolean = false
    @SerializedName("AllowGlobalAlbeRia")
    val isAllowGlobalAlbeRia: Boolean = false
    @SerializedName("AllowStealthMode")
    val isAllowStealthMode: Boolean = false
    @SerializedName("UseEnhancedTripPositions")
    val isUseEnhancedTripPositions: Boolean = false

    @SerializedName("RecommendedDeviceForInstall")
    private var recommendedDeviceForInstall: Device? = null
    @SerializedName("Company")
    val company: Company2? = null

    @SerializedName("UserCode")
    val userCode: String? = null
    @SerializedName("UserFirstName")
    private val userFirstName: String? = null
    @SerializedName("UserLastName")
    private val userLastName: String? = null
    @SerializedName("AlnotecEnabled")
    private val alnotecEnabled: Boolean? = null

    @SerializedName("PartnerType")
    val partnerType: Int = 0
    @SerializedName("IsIntercomEnabled")
    val isIntercomEnabled: Boolean = false

    @SerializedName("IsAdmin")
    val isAdmin: Boolean = false
    @SerializedName("IsManager")
    val isManager: Boolean = false
    @SerializedName("ShowOwnVehicleOnly")
    val isShowOwnVehicleOnly: Boolean = false
    @SerializedName("OdometerRequired")
    private val odometerRequired: Boolean = false
    @SerializedName("ShowTripsWithOutDriver")
    val isShowTripsWithOutDriver: Boolean = false
    @SerializedName("ShowRefueling")
    val isShowRefueling: Boolean = false

    @SerializedName("ShowEvviTorFunctionality")
    val isShowEvviTorFunctionality: Boolean = false
    @SerializedName("UserRoles")
    private val userRoles: List<String> = emptyList()
    @SerializedName("UserRights")
    val userRights: List<String> = emptyList()

    /**
     * Stays -1 when the key is absent, as do the two driver fields below.
     */
    @SerializedName("UserId")
    val userId: Int = -1
    @SerializedName("CurrentlyDriverOn")
    private val currentlyDriverOn: Int = -1
    @SerializedName("CurrentlyPoolDriverOn")
    val currentlyPoolDriverOn: Int = -1

    @SerializedName("Modules")
    val modules: List<String> = emptyList()
    @SerializedName("ModuleDetails")
    val moduleDetails: List<String> = emptyList()

    /**
     * Unlike the other flags, this defaults to true, so a response without this key counts as
     * approved.
     */
    @SerializedName("EulaApproved")
    val isEulaApproved: Boolean = true
    @SerializedName("TestFunctionality")
    private val testFunctionality: List<String> = emptyList()
    @SerializedName("DriverIdTags")
    private val driverIdTags: List<String> = emptyList()
    @SerializedName("SupportedExportFormats")
    val supportedExportFormats: List<String> = emptyList()
    @SerializedName("SystemNotifications")
    val systemNotifications: List<SystemNotification> = emptyList()
    /**
     * Nullable with a true default: an absent key keeps true, while an explicit JSON null sets it
     * to null.
     */
    @SerializedName("HasAccessToMap")
    val hasAccessToMap: Boolean? = true

    fun getRecommendedDeviceForInstall(): Device? {
        return recommendedDeviceForInstall
    }

    /**
     * Replaces the parsed device, so later getter calls return the new value or null.
     */
    fun setRecommendedDeviceForInstall(recommendedDeviceForInstall: Device?) {
        this.recommendedDeviceForInstall = recommendedDeviceForInstall
    }
}
