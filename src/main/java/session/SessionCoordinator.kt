/*
 * Refreshes a logged-in account's data and reacts to SSO, update-check and local broadcast events.
 * start() registers the update listener once. For a logged-in session that is not impersonated, it
 * then either runs a data update or waits until the server transition is recorded, and it always
 * registers a receiver for "UserDataUpdateRequired". A data update broadcasts
 * "UserDataUpdateStarted" and goes through the external SSO callbacks or straight to startLogin,
 * then loadUserData, and ends in handleUserDataResult, which broadcasts "UserDataUpdateFinished".
 * The shared userDataUpdateInProgress flag drops overlapping requests, and disposeAll() cancels
 * every subscription and unregisters the receiver.
 */
package session

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import api.error.ApiErrorCode
import app.access.UserAccess
import app.api.repository.ApiRepository
import app.errorhandling.ErrorHandler
import app.errorreporting.CrashReporter
import app.errorreporting.SessionIdProvider
import app.fleet2.IdentityProvider
import app.i18n.normalize
import app.mapping.toAuthProviderLabel
import app.messaging.dialog.MessageDialogs
import app.model4.SystemNotification
import app.model4.UserInfo2
import app.model4.VersionInfo
import app.profile.UserProfile
import app.push.token.SettingsStorage
import app.sso.SsoAuthenticator2
import app.sso.SsoDelegate
import app.sso.SsoErrorCode
import app.trip.TripApi
import app.update.UpdatePrompter
import app.update2.UpdateChecker
import app.update2.UpdateListener
import app.auth3.AuthRepository
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.api.errorshandling.ApiException
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import device.info.DeviceInfo
import impersonation.ImpersonationManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import session2.Session
import session2.SessionPresenter
import session2.SessionView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Coordinates account-level lifecycle for a logged-in session.
 */
class SessionCoordinator(private val context: Context) : KoinComponent, SsoDelegate, UpdateListener, SessionView {
    /**
     * Set by startUserDataUpdate and cleared by the SSO error and finish callbacks and by
     * handleUserDataResult; while it is true, any further update request returns early.
     */
    private var userDataUpdateInProgress = false
    private var subscriptionStatus: Disposable? = null
    private var subscriptionAccount: Disposable? = null
    private var subscriptionUserData: Disposable? = null
    /**
     * Guards registerUpdateListener. disposeAll never resets it, so a later start() does not set
     * the listener or start the checker again.
     */
    private var ssoListenerRegistered = false
    private var subscriptionSso: Disposable? = null
    private var subscriptionLogin: Disposable? = null
    /**
     * Keeps registerUpdateReceiver from registering twice and keeps disposeAll from unregistering
     * a receiver that was never registered.
     */
    private var updateReceiverRegistered = false
    private val config: DeviceInfo by inject()
    private val repository: CrashReporter by inject()
    private val accounts: SessionIdProvider by inject()
    private val manager: ApiRepository by inject()
    private val image: ImpersonationManager by inject()
    private val controller: Session by inject()
    private val errorHandler: ErrorHandler by inject()
    private val messageDialogs: MessageDialogs by inject()
    private val authenticator: SsoAuthenticator2 by inject()
    private val storage: TripApi by inject()
    private val session: AuthRepository by inject()
    private val preferences: UserAccess by inject()
    private val settings: SettingsStorage by inject()
    private val updateManager: UpdateChecker by inject()
    private val updatePrompter: UpdatePrompter by inject()

    override fun onSessionStarted(manager: SessionPresenter) { }

    override fun onSessionError(manager: SessionPresenter) { }

    /**
     * With no current activity the prompt is dropped, not queued.
     */
    override fun onVersionOutdated(manager: UpdateChecker, update: VersionInfo) {
        ApplicationObserver.getCurrentActivity()?.let { activity ->
            updatePrompter.showUpdateRequired(activity, update.latestDownloadUrl, null, null)
        }
    }

    override fun onUpdateRecommended(manager: UpdateChecker, update: VersionInfo) {
        ApplicationObserver.getCurrentActivity()?.let { activity ->
            updatePrompter.showUpdateAvailable(activity, update.latestDownloadUrl, null, null)
        }
    }

    /**
     * A noInternet error only shows the server-unavailable dialog and keeps the session. Any other
     * error logs out with a message naming the provider.
     */
    override fun onLoginDataError(authenticationType: IdentityProvider, ssoError: SsoException) {
        userDataUpdateInProgress = false
        if (ssoError.errorCode == SsoErrorCode.noInternet) {
            showErrorDialog()
            return
        }
        showMessage(String.format(normalize("sso_get_graph_failed"), authenticationType.toAuthProviderLabel()))
    }

    /**
     * Handled as a deleted account: the update flag is cleared and the user is logged out with a
     * provider-named message.
     */
    override fun onTokenRetrieved(authenticationType: IdentityProvider) {
        userDataUpdateInProgress = false
        showMessage(String.format(normalize("sso_account_deleted"), authenticationType.toAuthProviderLabel()))
    }

    /**
     * Ends the pending update and logs out with the session-expired text, which has no provider
     * argument.
     */
    override fun onLoginStarted(authenticationType: IdentityProvider) {
        userDataUpdateInProgress = false
        showMessage(String.format(normalize("sso_session_expired")))
    }

    override fun onLoginFinished(authenticationType: IdentityProvider) {
        userDataUpdateInProgress = false
    }

    /**
     * The "AccessToken" member of the SSO payload becomes startLogin's userId. A null payload or a
     * missing key passes null.
     */
    override fun onUserDataReceived(authenticationType: IdentityProvider, ssoId: String?, ssoUserData: JsonObject?) {
        val accessToken = ssoUserData?.get("AccessToken")
        startLogin(authenticationType, accessToken?.asString)
    }

    override fun onTokenError(authenticationType: IdentityProvider, ssoError: SsoException) {
        userDataUpdateInProgress = false
        if (ssoError.errorCode == SsoErrorCode.noInternet) {
            showErrorDialog()
            return
        }
        showMessage(String.format(normalize("sso_get_token_failed"), authenticationType.toAuthProviderLabel()))
    }

    /**
     * The in-progress flag is set before the broadcast and login start, so a second request
     * arriving meanwhile is ignored.
     */
    private fun startUserDataUpdate() {
        if (image.isImpersonationActive) {
            return
        }
        if (userDataUpdateInProgress) {
            return
        }
        userDataUpdateInProgress = true
        val intent = Intent("UserDataUpdateStarted")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        // For an external provider the flow continues in the SsoDelegate callbacks, and
        // onUserDataReceived calls startLogin. Otherwise startLogin runs at once with no provider
        // or id.
        if (session.isExternalProvider) {
            authenticator.startLogin(activity = null, delegate = this)
        } else {
            startLogin(authenticatorType = null, userId = null)
        }
        // Runs on both paths, and its result and error are both discarded.
        observeStatusChanges()
    }

    /**
     * Attaches this coordinator as the session's view before logging out with the given message.
     */
    private fun showMessage(message: String?) {
        controller.setView(this)
        controller.logout(message)
    }

    fun start() {
        if (image.isImpersonationActive) {
            return
        }
        if (!ssoListenerRegistered) {
            registerUpdateListener()
            ssoListenerRegistered = true
        }
        // The token refresh runs only for a logged-in user. The receiver below is registered even
        // when logged out, because it checks login itself on each broadcast.
        if (session.isLoggedIn) {
            refreshSsoToken()
            // Once the transition is recorded, the update runs immediately. Otherwise it waits for
            // getNewApiUrl to emit.
            if (settings.isServerTransitioned()) {
                startUserDataUpdate()
            } else {
                observeAccountChanges()
            }
        }
        registerUpdateReceiver()
    }

    private fun observeStatusChanges() {
        // Disposing first keeps at most one models request alive.
        subscriptionStatus?.dispose()
        subscriptionStatus = manager.getModels()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {}
            )
    }

    /**
     * Idempotent: the dispose calls tolerate null, and the receiver is unregistered only if the
     * flag says it is registered.
     */
    fun disposeAll() {
        subscriptionUserData?.dispose()
        subscriptionSso?.dispose()
        subscriptionLogin?.dispose()
        subscriptionStatus?.dispose()
        subscriptionAccount?.dispose()
        if (updateReceiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver)
            updateReceiverRegistered = false
        }
    }

    private fun registerUpdateListener() {
        updateManager.setListener(this)
        updateManager.start()
    }

    private fun registerUpdateReceiver() {
        if (updateReceiverRegistered) {
            return
        }
        val filter = IntentFilter("UserDataUpdateRequired")
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, filter)
        updateReceiverRegistered = true
    }

    /**
     * Ignores broadcasts while logged out. startUserDataUpdate also drops requests during
     * impersonation or while an update is running.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (session.isLoggedIn) {
                startUserDataUpdate()
            }
        }
    }

    private fun refreshSsoToken() {
        subscriptionSso?.dispose()
        // Sends the app id and the version name (empty when null). Both success and error are
        // ignored.
        subscriptionSso = session
            .checkAppVersion(config.getAppId(), config.getVersionName().orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {}
            )
    }

    /**
     * Shown only when an activity is current.
     */
    private fun showErrorDialog() {
        ApplicationObserver.getCurrentActivity()?.let { activity ->
            errorHandler.showServerUnavailable(activity, null)
        }
    }

    /**
     * startLogin disposes any earlier user-data subscription before this runs. The trip summary
     * and its error fill the profile slots, not the user-data ones.
     */
    private fun loadUserData(user: UserInfo2) {
        subscriptionUserData = storage
            .getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleUserDataResult(user, null, it, null) },
                { handleUserDataResult(user, null, null, it) }
            )
    }

    /**
     * Always clears the flag and broadcasts the finish, even on error. The user-data error takes
     * precedence over the profile error. NOT_AUTHORIZED logs out. NO_INTERNET_ACCESS shows a
     * dialog only when the module list is empty. Every other ApiException shows the dialog, and
     * non-ApiException errors end silently.
     */
    private fun handleUserDataResult(
        response: UserInfo2?,
        userDataError: Throwable?,
        userProfileResponse: UserProfile?,
        userProfileError: Throwable?
    ) {
        userDataUpdateInProgress = false
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("UserDataUpdateFinished"))
        (userDataError ?: userProfileError)?.let { error ->
            if (error is ApiException) {
                if (error.errorCode == ApiErrorCode.NOT_AUTHORIZED) {
                    showMessage(normalize("user_not_authorized"))
                } else if (preferences.moduleList.isEmpty() ||
                    error.errorCode != ApiErrorCode.NO_INTERNET_ACCESS) {
                    showErrorDialog()
                }
            }
            return
        }
        // A null response counts as valid, and handleLoginInfo(null) then shows nothing.
        if (isLoginValid(response)) {
            clearStaleAccount()
            handleLoginInfo(response)
            // Records the current session id with the crash reporter after a successful update.
            repository.logMessage(accounts.getSessionId())
        }
    }

    /**
     * Clears the stored default module when the user no longer has that module type.
     */
    private fun clearStaleAccount() {
        settings.getLastSelectedDefaultModule()?.let {
            if (!preferences.hasModule(it.moduleType)) {
                settings.setDefaultModule(null)
            }
        }
    }

    private fun isLoginValid(response: UserInfo2?): Boolean {
        // Only an explicit false opens approval; a null flag is treated as approved.
        if (response?.isEulaApproved == false) {
            ApplicationObserver.startApproveActivity()
            return false
        }
        return true
    }

    /**
     * Shows notifications one at a time, using the same callback for both dialog callbacks. With
     * three, the first shows, and closing it re-enters with two and then one. Closing the last
     * does nothing because the size is 1. Null entries show an empty subject and body. If no
     * activity is current on re-entry, the rest are dropped.
     */
    private fun promptUpdates(systemNotifications: List<SystemNotification?>?) {
        if (systemNotifications.isNullOrEmpty()) {
            return
        }
        val activity = ApplicationObserver.getCurrentActivity() ?: return
        val notifications = systemNotifications.toMutableList()
        val head = notifications.first()
        // Shows the remaining notifications one after another once the current one is closed.
        val remaining: () -> Unit = {
            if (notifications.size > 1) {
                notifications.removeFirst()
                promptUpdates(notifications)
            }
        }
        messageDialogs.showMessageDialog(
            activity,
            head?.subject.orEmpty(),
            head?.body.orEmpty(),
            remaining,
            remaining
        )
    }

    private fun handleLoginInfo(response: UserInfo2?) {
        promptUpdates(response?.systemNotifications)
    }

    /**
     * Disposing both earlier subscriptions keeps a stale login or trip request from reaching
     * handleUserDataResult. A login failure arrives as the user-data error.
     */
    private fun startLogin(authenticatorType: IdentityProvider?, userId: String?) {
        subscriptionLogin?.dispose()
        subscriptionUserData?.dispose()
        subscriptionLogin = session.updateLogin(authenticatorType, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loadUserData(it) },
                { handleUserDataResult(null, it, null, null) }
            )
    }

    /**
     * The transition is recorded before the update, so the next start() takes the direct path. An
     * error leaves the flag unset and runs no update.
     */
    private fun observeAccountChanges() {
        subscriptionAccount?.dispose()
        subscriptionAccount = session.getNewApiUrl()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.setServerTransitioned(true)
                    startUserDataUpdate()
                },
                {}
            )
    }
}
