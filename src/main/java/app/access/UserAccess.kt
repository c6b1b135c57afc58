/*
 * Declares the current user's session as seen by the rest of the app: identity, ids, profile and
 * login data, many yes-or-no flags, the modules shown in the menu, and permission checks. Callers
 * only read through it, except for two writes: setSession replaces the stored profile and
 * clearRecommendedDevice drops the device suggested for installation. Several ids and objects are
 * nullable because there may be no login or profile yet. getHelpLinkUrl always returns a non-null
 * address.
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

interface UserAccess {
    fun getUsername(): String?
    fun getUser(): MachineWithIds?
    val hasUnreadNotices: Boolean
    fun setSession(session: UserProfile?)
    fun clearRecommendedDevice()

    val apiEndpoint: String?
    val recommendedDevice: MachineWithPosition?
    val countryCode: String?
    val settings: ThemeSettings?
    val contractSettings: Machine?

    val isSessionValid: Boolean
    val isTrialAccount: Boolean
    val isTermsAccepted: Boolean
    val isMultiCompany: Boolean
    val isEnabled: Boolean
    val isVerified: Boolean
    val isGuest: Boolean
    val isAdminOnlyOnGlobalUnits: Boolean
    val isIntentionRequired: Boolean
    val isProfileComplete: Boolean
    val isJournalRestricted: Boolean
    val isCompanyAdmin: Boolean

    val userId: Int
    val companyId: Int?
    val sessionOwnerId: Int?
    val selectedId: Int?

    val userSession: UserProfile?
    val userInfo: UserInfo2?

    val moduleList: List<ModuleItem>
    fun hasModule(moduleType: MenuItem2): Boolean
    fun hasDriverId(): Boolean
    fun canHandleTripProjects(): Boolean
    fun canHandleTripTickets(): Boolean
    fun canEditProjectNumber(): Boolean
    fun hasAdminRights(): Boolean
    fun canAdministerTools(): Boolean
    fun canExport(): Boolean
    fun canExportPdf(): Boolean
    fun canAttest(): Boolean
    fun canMaskTripTimes(): Boolean
    fun canViewVehicleHistory(): Boolean
    fun canImpersonate(): Boolean

    fun hasValidUserId(): Boolean

    fun getHelpLinkUrl(module: AppModule): String
}
