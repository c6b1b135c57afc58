/*
 * Ends a user session. logout can call the server, then stops any impersonation, clears local auth
 * and settings data, notifies the attached view and sets the login state for the next sign-in. The
 * server call runs on the io scheduler and reports back on the main thread, and both success and
 * error take the same path. Collaborators other than the constructor arguments are resolved lazily
 * through Koin on first use. The view is held as a nullable field, so while it is null the
 * onSessionStarted and onSessionError callbacks are skipped.
 */
package session2

import app.auth3.AuthRepository
import app.errorreporting.CrashReporter
import app.errorreporting.SessionIdProvider
import app.push.token.SettingsStorage
import app.support.intercom.SupportChat
import com.tortevio.unified.ApplicationObserver
import impersonation.ImpersonationManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import login2.LoginViewState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SessionPresenter(private val impersonationManager: ImpersonationManager,
                       private val settingsManager: SettingsStorage) : Session, KoinComponent
{
    private var view: SessionView? = null
    private var userName: String? = null
    // Holds the pending server logout subscription. Each logout disposes the previous one, so only
    // the latest call can go on to finish.
    private var disposable: Disposable? = null

    override fun setView(view: SessionView?)
    {
        this.view = view
    }

    override fun logout(userName: String?, skipLogout: Boolean)
    {
        this.userName = userName

        // Skipping goes straight to completeLogin, bypassing both the server call and the
        // impersonation stop.
        if (skipLogout)
        {
            disposable?.dispose()
            completeLogin()
            return
        }

        disposable?.dispose()

        // The session ends whether or not the server logout succeeds
        disposable = getAuthService()
            .logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ startSession() }, { startSession() })
    }

    private fun startSession()
    {
        if (impersonationManager.isImpersonating)
            impersonationManager.stopImpersonation(onSuccess = { completeLogin() }, onError = { view?.onSessionError(this) })
        else
            completeLogin()
    }

    private fun completeLogin()
    {
        // Captured before clearSession, so the login state reflects the provider of the session
        // being ended.
        val isExternalProvider = getAuthService().isExternalProvider

        getAuthService().clearSession()
        getVehicleSettings().logout2()
        settingsManager.clearAll()
        getTripRepository().logMessage(getEventRepository().getSessionId())

        view?.onSessionStarted(this)

        val loginState = if (isExternalProvider) LoginViewState.ssoLogin else LoginViewState.infobricLogin

        ApplicationObserver.setLoginState(loginState, userName)
    }

    private val authService: Lazy<AuthRepository> = inject()
    private val vehicleSettings: Lazy<SupportChat> = inject()
    private val tripRepository: Lazy<CrashReporter> = inject()
    private val eventRepository: Lazy<SessionIdProvider> = inject()

    private fun getAuthService(): AuthRepository = authService.value
    private fun getVehicleSettings(): SupportChat = vehicleSettings.value
    private fun getTripRepository(): CrashReporter = tripRepository.value
    private fun getEventRepository(): SessionIdProvider = eventRepository.value
}
