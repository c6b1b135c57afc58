/*
 * Answers every UserAccess query by asking the injected Session again on each call; the class
 * keeps no state of its own. Most flags read a boolean field of the login info, or look up a
 * string in its modules, moduleDetails or userRights lists, and fall back to false when there is
 * no login info. moduleList turns those three lists plus the driver flag of the profile into an
 * ordered menu, and hasModule searches that result. The only writes go back through Session:
 * setSession stores a profile, and clearRecommendedDevice edits the login info and saves it again.
 */
package app.access

import app.fleet2.AppModule
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import app.machines3.ModuleItem
import app.model3.MachineWithIds
import app.model3.ThemeSettings
import app.model4.UserInfo2
import app.profile.UserProfile
import app.profile.fullName
import app.session.Session

class UserAccessImpl(
    private val apiCoordinator: Session
) : UserAccess {

    // Builds the modules the user has access to, in menu order
    private fun buildModuleList(userInfo: UserInfo2?, userProfile: UserProfile?): List<ModuleItem> {
        // Stays empty when userInfo is null, so callers get an empty list and never null.
        val list = mutableListOf<ModuleItem>()

        if (userInfo != null) {
            // Shorthand for checking the subscribed modules
            val hasModule = { flag: String -> userInfo.modules.contains(flag) }

            // This local hasModule reads only the subscribed modules list, while the other flags
            // read userRights or moduleDetails.
            val showFleet = hasModule("ValraLio")
            val showTrips = hasModule("MyTrips")
            val showCar = hasModule("MyCar")
            val showValleVel = hasModule("ValleVel")
            val showOperation = hasModule("Operation")

            // The old journal is hidden if the subscription has "Operation" or "MyCar"
            val showJournal =
                userInfo.userRights.contains("ValleVelModule") && !showCar && !showOperation

            val showRental = hasModule("Rental")

            val showVehicleControl = hasModule("VehicleControl")
            // Daily check needs both the VehicleControl module and its detail entry, so it always
            // appears after and together with vehicle control.
            val showDailyCheck =
                showVehicleControl && userInfo.moduleDetails.contains("VehicleControl-DailyCheck")

            val showExpenses = userInfo.moduleDetails.contains("Economy-ShowExpenses")
            // Either module flag is enough, but the profile must also mark the user as a driver; a
            // null profile counts as not a driver.
            val showBehaviour =
                (hasModule("GalreRio") || hasModule("Security")) &&
                    (userProfile?.isDriver ?: false)

            val showWorkOrder = userInfo.userRights.contains("WorkOrderModule")
            val showWorkOrderTime = userInfo.userRights.contains("WorkOrderTimeModule")

            // Temperature shows when either the right or the sensor detail is present.
            val showTemperature = userInfo.userRights.contains("TemperatureModule") ||
                userInfo.moduleDetails.contains("Operation-SensorView")
            val showMachines = userInfo.userRights.contains("FleetManagerModule")
            val showDocuments = userInfo.userRights.contains("DocumentModule")
            val showInstallation = userInfo.userRights.contains("InstallationModule")
            // With the Tools module and the Tools-Admin detail both present, tool installation and
            // then my tools are added; with only the module, just my tools.
            val showToolInstallation = hasModule("Tools") &&
                userInfo.moduleDetails.contains("Tools-Admin")
            val showTools = hasModule("Tools")

            // Append conditionally
            if (showFleet) list.add(ModuleItem(MenuItem2.valraLio))
            if (showTrips) list.add(ModuleItem(MenuItem2.myTrips))
            if (showCar) list.add(ModuleItem(MenuItem2.myCar))
            // The ValleVel module adds manageJournal, which is separate from oldValleVel; with
            // ValleVel subscribed, the ValleVelModule right and neither MyCar nor Operation, both
            // entries appear.
            if (showValleVel) list.add(ModuleItem(MenuItem2.manageJournal))
            if (showExpenses) list.add(ModuleItem(MenuItem2.expenses))
            if (showBehaviour) list.add(ModuleItem(MenuItem2.drivingBehaviour))
            if (showOperation) list.add(ModuleItem(MenuItem2.operation))

            if (showRental) list.add(ModuleItem(MenuItem2.rental))
            if (showVehicleControl) list.add(ModuleItem(MenuItem2.vehicleControl))
            if (showDailyCheck) list.add(ModuleItem(MenuItem2.dailyCheck))
            if (showWorkOrder) list.add(ModuleItem(MenuItem2.workOrder))
            if (showWorkOrderTime) list.add(ModuleItem(MenuItem2.timeFilling))
            // The position of each add sets the menu order, so the old journal lands after time
            // filling even though its flag is computed earlier.
            if (showJournal) list.add(ModuleItem(MenuItem2.oldValleVel))
            if (showTemperature) list.add(ModuleItem(MenuItem2.temperature))
            if (showMachines) list.add(ModuleItem(MenuItem2.machines))
            if (showDocuments) list.add(ModuleItem(MenuItem2.documents))
            if (showInstallation) list.add(ModuleItem(MenuItem2.installation))
            if (showToolInstallation) list.add(ModuleItem(MenuItem2.toolInstallation))
            if (showTools) list.add(ModuleItem(MenuItem2.myTools))
        }

        return list
    }

    /**
     * Rebuilt from the current login info and profile on every read, so two reads can differ if
     * the Session changes in between.
     */
    override val moduleList: List<ModuleItem>
        get() = buildModuleList(
            userInfo = apiCoordinator.getLoginInfo(),
            userProfile = apiCoordinator.getUserProfile()
        )

    /**
     * Checks the derived menu, not the raw modules list; oldValleVel, for example, reports false
     * when MyCar is subscribed even if the right is present.
     */
    override fun hasModule(moduleType: MenuItem2): Boolean =
        moduleList.any { it.moduleType == moduleType }

    override fun getUsername(): String? = apiCoordinator.getUsername()

    /**
     * Null when there is no login info or its userId is null; otherwise a new object carries the
     * login userId as both userId and id.
     */
    override fun getUser(): MachineWithIds? = apiCoordinator.getLoginInfo()?.userId?.let {
        MachineWithIds().apply {
            userId = it
            fullName = this@UserAccessImpl.userSession?.fullName
            // The user pickers read the same user by its id and name.
            id = it
            // Must follow the fullName assignment, because it reads back the value just set on the
            // new object, which is null when there is no profile.
            name = fullName
        }
    }

    override fun setSession(session: UserProfile?) {
        apiCoordinator.setUserProfile(session)
    }

    /**
     * Reads the company id from Session and gives 0 when it is absent.
     */
    override val userId: Int
        get() = apiCoordinator.getCompanyId() ?: 0

    /**
     * Reads the userId of the login info, null when there is no login.
     */
    override val companyId: Int?
        get() = apiCoordinator.getLoginInfo()?.userId

    /**
     * A tenant id of -1 means no selection: 5 gives 5, while -1 or null gives null.
     */
    override val selectedId: Int?
        get() = apiCoordinator.getTenantId()?.takeIf { it != -1 }

    override val userInfo: UserInfo2?
        get() = apiCoordinator.getLoginInfo()

    /**
     * Like the other flag getters below, this yields false when Session has no login info or the
     * list is null.
     */
    override val isIntentionRequired: Boolean
        get() = apiCoordinator.getLoginInfo()?.moduleDetails?.contains("ValleVel-RequiredIntention") ?: false

    override val isCompanyAdmin: Boolean
        get() = apiCoordinator.getLoginInfo()?.isShowEvviTorFunctionality ?: false

    override val isProfileComplete: Boolean
        get() = apiCoordinator.getLoginInfo()?.hasAccessToMap ?: false

    override val recommendedDevice: MachineWithPosition?
        get() = apiCoordinator.getTenant()

    /**
     * Does nothing when there is no login info; otherwise it clears the device on the login info
     * object and hands it back to Session to store.
     */
    override fun clearRecommendedDevice() {
        val userInfo = apiCoordinator.getLoginInfo()
        userInfo?.setRecommendedDeviceForInstall(null)
        userInfo?.let { apiCoordinator.setLoginInfo(it) }
    }

    override val userSession: UserProfile?
        get() = apiCoordinator.getUserProfile()

    /**
     * Null when there is no profile or the profile has no machine; contractSettings returns that
     * same machine.
     */
    override val sessionOwnerId: Int?
        get() = apiCoordinator.getUserProfile()?.machine?.machineId

    override val isMultiCompany: Boolean
        get() = apiCoordinator.getLoginInfo()?.isIntercomEnabled ?: false

    override fun hasValidUserId(): Boolean {
        // Reads the getter twice, so the Session is asked twice: null or -1 give false, and 42
        // gives true.
        return sessionOwnerId != null && sessionOwnerId != -1
    }

    override val isTermsAccepted: Boolean
        get() = apiCoordinator.getLoginInfo()?.isUseEnhancedTripPositions ?: false

    // The password stored at login and on a change: account settings checks the old password against it.
    override val countryCode: String?
        get() = apiCoordinator.getPassword()

    override val isEnabled: Boolean
        get() = apiCoordinator.getLoginInfo()?.isShowRefueling ?: false

    /**
     * Looks up the link for the given module first, then the link for AppModule.start, then a
     * fixed help-center address; an empty link counts as missing. With "" for the module and a
     * start link set, the start link is returned.
     */
    override fun getHelpLinkUrl(module: AppModule): String {
        // Attempt to find the specific module URL
        val primaryUrl = apiCoordinator.getModuleLinks().find { it.module == module }?.link

        // Fallback to AppModule.start if the specific one isn't found or is empty
        val fallbackUrl = apiCoordinator.getModuleLinks()
            .find { it.module == AppModule.start }?.link

        // Determine the final URL, defaulting to the static URL
        val finalUrl = if (!primaryUrl.isNullOrEmpty()) {
            primaryUrl
        } else if (!fallbackUrl.isNullOrEmpty()) {
            fallbackUrl
        } else {
            "https://support.helpcenter.example/hc"
        }

        return finalUrl
    }

    override val apiEndpoint: String?
        get() = apiCoordinator.getCurrentServerUrl()

    override val hasUnreadNotices: Boolean
        get() = apiCoordinator.getLoginInfo()?.isShowSplitOngoingTripFunctionality ?: false

    override val settings: ThemeSettings?
        get() = apiCoordinator.getThemeSettings()

    override val isAdminOnlyOnGlobalUnits: Boolean
        get() = apiCoordinator.getLoginInfo()?.isAllowGlobalAlbeRia ?: false

    /**
     * Taken from driverIdLight on the stored profile; false when there is no profile.
     */
    override val isSessionValid: Boolean
        get() = userSession?.driverIdLight ?: false

    override val isVerified: Boolean
        get() = apiCoordinator.getLoginInfo()?.isShowOwnVehicleOnly ?: false

    override fun canHandleTripTickets(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Economy-TripTicketHandling") ?: false

    override fun canExport(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Economy-Exporting") ?: false

    override fun canEditProjectNumber(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Economy-AllowEditProjectNumber") ?: false

    override fun canMaskTripTimes(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Admin-TripTimeMask") ?: false

    override fun canImpersonate(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Admin-CanImpersonate") ?: false


    /**
     * Reads userRights, unlike the nearby checks that read moduleDetails.
     */
    override val isJournalRestricted: Boolean
        get() = apiCoordinator.getLoginInfo()?.userRights?.contains("RestrictAccessToUserJournalOnly") ?: false

    override val isTrialAccount: Boolean
        get() = apiCoordinator.getLoginInfo()?.isAdmin ?: false

    override val isGuest: Boolean
        get() = apiCoordinator.getLoginInfo()?.isShowTripsWithOutDriver ?: false

    /**
     * Reads the subscribed modules list rather than moduleDetails.
     */
    override fun hasDriverId(): Boolean =
        apiCoordinator.getLoginInfo()?.modules?.contains("DriverId") ?: false

    override fun canAttest(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Economy-Attesting") ?: false

    override fun canExportPdf(): Boolean {
        // Looks for the "Pdf" entry in the supported export formats of the login info.
        return apiCoordinator.getLoginInfo()?.supportedExportFormats?.contains("Pdf") ?: false
    }

    override fun hasAdminRights(): Boolean {
        return apiCoordinator.getLoginInfo()?.isAllowStealthMode ?: false
    }

    override fun canHandleTripProjects(): Boolean {
        return apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Economy-TripProjectHandling") ?: false
    }

    override val contractSettings: Machine?
        get() = apiCoordinator.getUserProfile()?.machine

    override fun canViewVehicleHistory(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Operation-AllVehiclesPositionHistory") ?: false

    override fun canAdministerTools(): Boolean =
        apiCoordinator.getLoginInfo()?.moduleDetails?.contains("Tools-Admin") ?: false
}
