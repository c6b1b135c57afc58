package app.support.intercom

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Base64
import app.access.UserAccess
import app.auth3.AuthRepository
import app.fleet2.LeasingCompany
import app.fleet2.MobilePlatform
import app.i18n.formatDate
import app.mapping.carTypeLabel
import app.mapping.toAuthProviderLabel
import app.model3.ThemeSettings
import app.profile.fullName
import app.trip.TripApi
import io.intercom.android.sdk.Company
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import partner.PartnerManager
import java.nio.charset.Charset
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class IntercomSupport(val context: Context): SupportChat, KoinComponent {
    private var loggedIn = false
    private var loginInProgress = false
    private var pendingLogin: Disposable? = null
    private val sessionManager: UserAccess by inject()
    private val authConfig: AuthRepository by inject()
    private val featureFlags: PartnerManager by inject()
    private val registrationService: TripApi by inject()
    private val pushClient = IntercomPushClient()

    override fun hasValidSession(): Boolean {
        return sessionManager.isMultiCompany
    }

    override fun initialize(application: Application) {
        // Intercom.initialize must run before any Intercom.client() call in this class.
        val intercomApiKey = String(
            Base64.decode("YW5kcm9pZF9zZGstN2I3OTk1YTgwZDA0NmQ2YzQ2YWFmOTYwOTI5MDhiZjU0ZDgwOGRh", Base64.DEFAULT),
            Charset.forName("UTF-8")
        ) + "5"
        val intercomAppId = "u" + String(Base64.decode("YzFxeTI2cQ==", Base64.DEFAULT), Charset.forName("UTF-8"))
        Intercom.initialize(application, intercomApiKey, intercomAppId)
        // In-app messages are hidden, so the messenger opens only through showMessenger.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
    }

    override fun sendPushToken(application: Application, deviceToken: String) {
        pushClient.sendTokenToIntercom(application, deviceToken)
    }

    override fun getUnreadCount(): Int {
        return Intercom.client().unreadConversationCount
    }

    override fun handlePush(application: Application, messageData: Map<String, String>) {
        pushClient.handlePush(application, messageData)
    }

    override fun login() {
        // Re-entry guard. It is cleared on login success, login failure, or a failed details
        // fetch.
        if (loginInProgress) return

        val userData = sessionManager.settings
        // Already identified with cached settings, so only pending push messages are handled.
        if (loggedIn && userData != null) {
            Intercom.client().handlePushMessage()
            return
        }

        loginInProgress = true

        // Any previous Intercom user is logged out first so the new identity does not merge with
        // it. If userHash or userId is null, no login is attempted.
        val onUserData: (ThemeSettings) -> Unit = { userIntercomData ->
            logout2()
            val userHash = userIntercomData.userHash
            val userId = userIntercomData.userId
            if (userHash != null && userId != null) {
                // The hash is set before loginIdentifiedUser so the identified login is sent with
                // it.
                Intercom.client().setUserHash(userHash)
                Intercom.client().loginIdentifiedUser(
                    buildRegistration(userId),
                    IntercomSupport.LoginCallback(this, userIntercomData)
                )
            }
        }

        if (userData != null) {
            onUserData(userData)
        } else {
            // Any earlier details request is disposed so only one fetch can deliver onUserData.
            pendingLogin?.dispose()

            val onError: (Throwable) -> Unit = {
                loggedIn = false
                loginInProgress = false
            }

            pendingLogin = registrationService.getDetails(MobilePlatform.android)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onUserData, onError)
        }
    }

    override fun updateUser2() {
        val userData = sessionManager.settings
        // Does nothing without cached settings; the outcome of the update is ignored.
        if (userData != null)
            Intercom.client().updateUser(
                buildUserAttributes(userData),
                object: IntercomStatusCallback {
                    override fun onSuccess() {}
                    override fun onFailure(intercomError: IntercomError) {}
                }
            )
    }

    override fun isIntercomPush(messageData: Map<String, String>): Boolean {
        return pushClient.isIntercomPush(messageData)
    }

    override fun getProviderName(): String {
        return "Intercom"
    }

    override fun showMessenger() {
        Intercom.client().present()
    }

    override fun logout2() {
        // Clearing loggedIn makes the next login() run a full identification instead of the
        // shortcut.
        loggedIn = false
        Intercom.client().logout()
    }

    private fun buildRegistration(userId: String): Registration {
        val registration = Registration.create().withUserId(userId)
        return registration
    }

    private fun buildUserAttributes(userIntercomData: ThemeSettings): UserAttributes {
        val company = Company.Builder()
            .withCompanyId(userIntercomData.companyId)
            .withName(sessionManager.userInfo?.company?.name)
            .build()

        val session = sessionManager.userSession
        val account = sessionManager.userInfo

        // Absent session or account fields are sent as null. Each *_enabled flag is true only when
        // that LeasingCompany is in companyTypes.
        val customAttributes: Map<String, Any?> = mapOf(
            "mobile" to session?.mobilePhone,
            "phone" to session?.phone,
            "language_override" to session?.language?.nativeName,
            "authentication_type" to authConfig.loginType?.toAuthProviderLabel(),
            "created_at" to session?.createdDate?.formatDate("yyyy-MM-dd HH:mm"),
            "reg_number" to session?.machine?.registrationNumber,
            "machine_description" to session?.machine?.description,
            "car_use_type" to session?.machine?.carUseType?.carTypeLabel,
            "is_admin" to account?.isAdmin,
            "is_manager" to account?.isManager,
            "alnotec_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.alnotec),
            "bilreda_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.bilreda),
            "flex_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.flex),
            "kontek_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.kontek),
            "volvo_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.volvoFinans),
            "eltel_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.eltel),
            "volkswagen_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.volkswagenFinans),
            "leaseplan_enabled" to featureFlags.getCompanyTypes().contains(LeasingCompany.leaseplan)
        )

        return UserAttributes.Builder()
            .withName(session?.fullName)
            .withEmail(session?.email)
            .withPhone(session?.phone)
            .withLanguageOverride(session?.language?.idSuffix)
            .withCompany(company)
            .withCustomAttributes(customAttributes)
            .build()
    }

    /**
     * Completes login(). Both outcomes clear loginInProgress, so a later login() can run.
     */
    internal class LoginCallback(
        private val intercomSupport: IntercomSupport,
        private val userIntercomData: ThemeSettings
    ) :
        IntercomStatusCallback {
        override fun onSuccess() {
            // Profile attributes are pushed only after the identified login succeeds.
            val attributes = intercomSupport.buildUserAttributes(userIntercomData)
            Intercom.client().updateUser(attributes)
            Intercom.client().addUnreadConversationCountListener {
                broadcastUnreadCount(intercomSupport, it)
            }
            Intercom.client().handlePushMessage()
            // Flags are set before the broadcast, so a login() started by a receiver is not
            // blocked by loginInProgress.
            intercomSupport.loggedIn = true
            intercomSupport.loginInProgress = false
            val intent = Intent("SupportUserLoggedIn")
            LocalBroadcastManager.getInstance(intercomSupport.context).sendBroadcast(intent)
        }

        override fun onFailure(intercomError: IntercomError) {
            // Leaving loggedIn false makes the next login() retry the whole identification.
            intercomSupport.loggedIn = false
            intercomSupport.loginInProgress = false
        }

        private fun broadcastUnreadCount(intercomSupport: IntercomSupport, unreadCount: Int){
            val intent = Intent("SupportUnreadConversationCountUpdated")
            LocalBroadcastManager.getInstance(intercomSupport.context).sendBroadcast(intent)
        }
    }
}
