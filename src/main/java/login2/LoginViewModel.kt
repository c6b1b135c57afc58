/*
 * Drives a login screen: it holds what the user typed, chooses which screen (initial, password
 * login, SSO, password reset) screenState shows, and runs Rx requests on the io scheduler with
 * results delivered on the main thread. Password login goes from credentials to a server lookup,
 * an optional server choice and the login call. SSO goes from a provider click to a service URL, a
 * company list, the external flow, the SsoDelegate callbacks and a backend SSO login. Every
 * successful path ends in finishLogin, which loads settings before announcing success. Later steps
 * read the shared fields authenticationType, loginName, password and serviceURL, so a provider
 * must be chosen before startSso runs.
 */
package login2

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.auth.model.AuthConfig
import app.auth2.AuthenticationDataContainer
import app.auth3.AuthRepository
import app.fleet2.IdentityProvider
import app.machines3.AuthAction
import app.machines3.ButtonType
import app.mapping.toAuthProviderLabel
import app.model4.ServerConfig
import app.model4.UserInfo2
import app.profile.UserProfile
import app.push.PushNotificationHandler
import app.push.token.SettingsStorage
import app.serverslist.ServersListInputDataContainer
import app.sso.SsoAuthenticator2
import app.sso.SsoDelegate
import app.sso.SsoErrorCode
import app.trip.TripApi
import app.util.SingleLiveEvent
import account.device.CreateAccountDeviceOutputDataContainer
import coachmark.CoachMarkConfig
import com.tortevio.unified.api.errorshandling.ApiException
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Also acts as the SsoDelegate passed to ssoService in startSso, so the override methods below are
 * that flow's callbacks. Koin supplies every collaborator lazily through inject().
 */
class LoginViewModel : ViewModel(), KoinComponent, SsoDelegate {
    
    //region Components
    private val authRepository: AuthRepository by inject()
    /**
     * Receives this view model as its delegate in startSso and the raw activity result in
     * onActivityResult.
     */
    private val ssoService: SsoAuthenticator2 by inject()
    /**
     * Only its getTripSummary result is used, as the settings load in loadSettings.
     */
    private val configRepository: TripApi by inject()
    private val userStorage: UserAccess by inject()
    /**
     * Used once, in finishLogin, to call refreshRegistration with two nulls after a login
     * succeeds.
     */
    private val sessionStore: PushNotificationHandler by inject()
    /**
     * Read by logoutIfAuthenticated and written by handleAccountStatus.
     */
    private val preferences: SettingsStorage by inject()
    //endregion

    //region RxJava
    private var ssoDisposable: Disposable? = null
    /**
     * Each kind of request keeps its own Disposable, and the method that starts it disposes the
     * previous one first. Only the newest request of that kind can then deliver a callback, and
     * onCleared disposes them all.
     */
    private var settingsDisposable: Disposable? = null
    private var ssoCompaniesDisposable: Disposable? = null
    private var serversDisposable: Disposable? = null
    /**
     * Tracks the secondary lookup by login name, started from onServersResolved when a credentials
     * search finds no servers.
     */
    private var serversByLoginDisposable: Disposable? = null
    private var loginDisposable: Disposable? = null
    private var infobricLoginDisposable: Disposable? = null
    private var loginCheckDisposable: Disposable? = null
    private var passwordResetDisposable: Disposable? = null
    private var spareDisposable: Disposable? = null
    //endregion

    //region LiveData
    val screenState = MutableLiveData<LoginViewStateDataContainer>()
    val backEvent = SingleLiveEvent<Void>()
    val dismissEvent = SingleLiveEvent<Void>()
    val retryEvent = SingleLiveEvent<Void>()
    val errorEvent = SingleLiveEvent<Throwable>()
    /**
     * True while a credentials login, the server lookup before it or a token login is running.
     */
    val loginLoading = MutableLiveData<Boolean>()
    /**
     * True while the password-reset server lookup or the user-existence check is running.
     */
    val infobricLoading = MutableLiveData<Boolean>()

    /**
     * Carries the chosen company, or null for Microsoft, which skips the company list.
     */
    val ssoSelectedCompanyEvent = SingleLiveEvent<AuthConfig>()
    val serverSelectionEvent = SingleLiveEvent<ServersListInputDataContainer>()
    val clearInputEvent = SingleLiveEvent<String>()
    val loginSuccessEvent = SingleLiveEvent<Void>()
    /**
     * Only ever cleared, in onErrorDismissed; the request flows report their errors on errorEvent.
     */
    val errorEvent2 = SingleLiveEvent<Throwable>()
    val ssoCompaniesEvent = SingleLiveEvent<List<AuthConfig>>()
    val emptyLoginEvent = SingleLiveEvent<Void>()
    val emptyPasswordEvent = SingleLiveEvent<Void>()
    val emptyInfobricLoginEvent = SingleLiveEvent<Void>()
    val serverErrorEvent = SingleLiveEvent<Void>()
    /**
     * Fires when the search by login name finds SSO servers but no password server, naming the
     * provider to switch to.
     */
    val ssoAutoSelectEvent = SingleLiveEvent<IdentityProvider>()
    val passwordResetEmptyEvent = SingleLiveEvent<Void>()
    val infobricLoginEvent = SingleLiveEvent<Void>()
    val passwordResetEvent = SingleLiveEvent<Void>()
    val ssoLoginEvent = SingleLiveEvent<Void>()
    val loginMessageEvent = SingleLiveEvent<String>()
    val loginErrorEvent = SingleLiveEvent<String>()
    val ssoErrorEvent = SingleLiveEvent<String>()
    val ssoCancelEvent = SingleLiveEvent<Void>()
    val logoutEvent = SingleLiveEvent<Void>()

    /**
     * One loading flag per SSO provider; showSsoLoading and hideSsoLoading pick the flag from
     * authenticationType.
     */
    val microsoftLoading = MutableLiveData<Boolean>()
    val oktaLoading = MutableLiveData<Boolean>()
    val pingLoading = MutableLiveData<Boolean>()
    val curityLoading = MutableLiveData<Boolean>()
    //endregion

    //region Properties
    private var authenticationType: IdentityProvider = IdentityProvider.infobric
    /**
     * Stays empty until serverUrlChanged sets it. Both the company lookup and ssoLogin send it to
     * the backend, so a provider click must come first.
     */
    private var serviceURL: String = ""
    private var loginName: String = ""
    private var password: String = ""
    /**
     * Filled by applyLoginData; restoreScreen starts a token login only when both are non-empty.
     */
    private var pendingServerId: String? = null
    private var pendingLoginName: String? = null
    /**
     * Set by applyLoginData; restoreScreen treats null like initial.
     */
    private var screenType: LoginViewState? = LoginViewState.initial
    /**
     * Wait before the auto-login check in scheduleAutoLogin.
     */
    private val initialDelayMillis = 1500L
    /**
     * Wait in loginWithType between showing the SSO screen and starting that provider's flow.
     */
    private val ssoLoginDelayMillis = 1000L
    /**
     * Kept in a field so onCleared can remove the delayed SSO starts still pending on it.
     */
    private val ssoLoginHandler = Handler(Looper.getMainLooper())
    //endregion

    //region Auth Module
    fun resetToInitial() {
        // The state must be set to initial before scheduleAutoLogin, which returns early for any
        // other state.
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.initial, "", true))
        scheduleAutoLogin()
    }

    fun showInfobricLogin() {
        // Prefills the login field with the stored username, or with an empty string when none is
        // stored.
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.infobricLogin, userStorage.getUsername() ?: "", true))
    }

    fun onBackClicked() {
        backEvent.clearValue()
    }

    fun onCancelClicked() {
        dismissEvent.clearValue()
    }

    fun onRetryClicked() {
        retryEvent.clearValue()
    }

    /**
     * A null container leaves all fields unchanged. data.server ends up in pendingLoginName and
     * the token in pendingServerId, and restoreScreen passes them on in that order as the server
     * and token arguments of infobricPasswordChange.
     */
    fun applyLoginData(data: AuthenticationDataContainer?) {
        if (data != null) {
            loginName = data.login.orEmpty()
            screenType = data.loginStateType
            pendingLoginName = data.server
            pendingServerId = data.authenticationToken
        }
    }

    fun clearInput() {
        clearInputEvent.clearValue()
    }

    fun onAuthTypeSelected(authenticationType: IdentityProvider) {
        // The empty login means that choosing the password provider also clears loginName.
        loginWithType("", authenticationType)
    }

    fun onInfobricRetry() {
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.infobricLogin, loginName, true))
    }

    fun onErrorDismissed() {
        errorEvent2.clearValue()
    }

    fun setLogin(login: String) {
        loginName = login
    }

    /**
     * Shares loginName with setLogin, so the reset form and the login form see the same value.
     */
    fun setPasswordResetLogin(passwordResetLogin: String) {
        loginName = passwordResetLogin
    }

    fun setPassword(password: String) {
        this.password = password
    }

    fun onLoginSubmitted() {
        submitLogin()
    }

    fun onLoginKeyboardDone() {
        submitLogin()
    }

    fun onSubmitClicked() {
        submitPasswordReset()
    }

    fun onSubmitKeyboardDone() {
        submitPasswordReset()
    }

    fun onPasswordResetClicked() {
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.passwordReset, loginName, true))
    }

    fun onOktaClicked() {
        // Each provider button sets authenticationType first, because serverUrlChanged and the
        // loading flags branch on it.
        authenticationType = IdentityProvider.okta
        serverUrlChanged("https://app-login.example")
    }

    fun onPingClicked() {
        authenticationType = IdentityProvider.ping
        serverUrlChanged("https://app-login.example")
    }

    fun onMicrosoftClicked() {
        authenticationType = IdentityProvider.microsoft
        serverUrlChanged("https://app-login.example")
    }

    fun onCurityClicked() {
        authenticationType = IdentityProvider.curity
        serverUrlChanged("https://app-login.example")
    }

    fun onInfobricClicked() {
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.infobricLogin, loginName, true))
    }

    fun onSsoClicked() {
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.ssoLogin, "", true))
    }

    fun backToInitial() {
        // hideSsoLoading clears the flag of the current provider, so returning from the SSO screen
        // stops its spinner.
        screenState.setValue(LoginViewStateDataContainer(LoginViewState.initial, "", true))
        hideSsoLoading()
        scheduleAutoLogin()
    }

    fun autologinStart() {
        scheduleAutoLogin()
    }

    fun onDismiss() {
        dismissEvent.clearValue()
    }

    fun setServerUrl(serverUrl: String) {
        serverUrlChanged(serverUrl)
    }

    /**
     * Routes the user's choice from serverSelectionEvent back to the flow named by the AuthAction.
     * A null server only clears loginLoading.
     */
    fun onServerSelected(server: ServerConfig?, serverSelectionType: AuthAction) {
        if (server == null) {
            loginLoading.setValue(false)
        } else if (serverSelectionType == AuthAction.login) {
            onLoggedIn(server)
        } else if (serverSelectionType == AuthAction.passwordReset) {
            startPasswordReset(server)
        }
    }

    fun onSsoCompanySelected(company: AuthConfig?) {
        if (company != null) {
            ssoCompaniesChanged(company)
        }
    }

    fun handleAccountStatus(data: CoachMarkConfig?) {
        // Only a target that maps to the create-account button stores false for that coach-mark
        // preference. Any other target, or a null config, changes nothing.
        if (data?.targetId != null) {
            val type = ButtonType.fromType(data.targetId!!)
            if (type == ButtonType.createAccountButton) {
                preferences.setShouldShowCreateAccountButtonCoachMark(false)
            }
        }
    }
    //endregion

    //region SSO
    fun startSso(activity: Activity?, fragment: Fragment, config: AuthConfig?) {
        // The spinner is chosen by authenticationType, which a provider click must already have
        // set. The flow's outcome comes back through the SsoDelegate overrides below.
        showSsoLoading()
        ssoService.startLoginFromFragment(activity, fragment, authenticationType, config, this)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the activity result to ssoService unchanged.
        ssoService.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLoginStarted(authenticationType: IdentityProvider) {
        hideSsoLoading()
        authRepository.clearSession()
        ssoCancelEvent.clearValue()
    }

    override fun onTokenError(authenticationType: IdentityProvider, ssoError: SsoException) {
        hideSsoLoading()
        // Only Okta, Ping and Curity raise errorEvent, as either no-internet or unknown. Microsoft
        // and the other providers only stop the spinner.
        when (authenticationType) {
            IdentityProvider.okta,
            IdentityProvider.ping,
            IdentityProvider.curity -> {
                if (ssoError.errorCode == SsoErrorCode.noInternet) {
                    errorEvent.setValue(ApiException.noInternetAccess())
                } else {
                    errorEvent.setValue(ApiException.unknownError())
                }
            }
            else -> {}
        }
    }

    override fun onLoginFinished(authenticationType: IdentityProvider) {
        hideSsoLoading()
    }

    override fun onTokenRetrieved(authenticationType: IdentityProvider) {
        hideSsoLoading()
        authRepository.clearSession()
        loginErrorEvent.setValue(authenticationType.toAuthProviderLabel())
    }

    override fun onLoginDataError(authenticationType: IdentityProvider, ssoError: SsoException) {
        hideSsoLoading()
        authRepository.clearSession()
        ssoErrorEvent.setValue(authenticationType.toAuthProviderLabel())
    }

    /**
     * Missing values become an empty id and an empty JsonObject, so ssoLogin always runs.
     */
    override fun onUserDataReceived(authenticationType: IdentityProvider, ssoId: String?, ssoUserData: JsonObject?) {
        ssoLogin(ssoId.orEmpty(), ssoUserData ?: JsonObject())
    }

    /**
     * When shouldStartLogin is set, loginWithType shows the screen and, for SSO providers, starts
     * the flow after the delay; a null type becomes unspecified, which changes nothing. Otherwise
     * only the screen for the given type is shown.
     */
    fun onSsoResult(result: CreateAccountDeviceOutputDataContainer?) {
        if (result != null) {
            val authenticationType = result.authenticationType
            val loginName = result.login ?: ""

            if (result.shouldStartLogin) {
                loginWithType(loginName, authenticationType ?: IdentityProvider.unspecified)
            } else if (authenticationType != null) {
                when (authenticationType) {
                    IdentityProvider.infobric ->
                        screenState.setValue(LoginViewStateDataContainer(LoginViewState.infobricLogin, loginName, true))
                    IdentityProvider.microsoft,
                    IdentityProvider.okta,
                    IdentityProvider.ping,
                    IdentityProvider.curity ->
                        screenState.setValue(LoginViewStateDataContainer(LoginViewState.ssoLogin, "", true))
                    else -> {}
                }
            }
        }
    }

    fun restoreScreen() {
        // Passes false as the third argument, where the user-driven transitions above pass true.
        when (screenType) {
            LoginViewState.initial, null ->
                screenState.setValue(LoginViewStateDataContainer(LoginViewState.initial, "", false))
            LoginViewState.infobricLogin -> {
                // A login already held here wins over the saved username.
                if (loginName.isEmpty()) {
                    loginName = userStorage.getUsername() ?: ""
                }
                screenState.setValue(LoginViewStateDataContainer(LoginViewState.infobricLogin, loginName, false))
            }
            LoginViewState.ssoLogin ->
                screenState.setValue(LoginViewStateDataContainer(LoginViewState.ssoLogin, "", false))
            // Unlike the infobricLogin branch, this one always shows the saved username and
            // ignores loginName.
            LoginViewState.passwordReset ->
                screenState.setValue(LoginViewStateDataContainer(LoginViewState.passwordReset, userStorage.getUsername() ?: "", false))
        }

        // Runs after the screen is set, so the restored form is already visible while the token
        // login shows loginLoading.
        if (!pendingLoginName.isNullOrEmpty() && !pendingServerId.isNullOrEmpty()) {
            infobricPasswordChange(pendingLoginName!!, loginName, pendingServerId!!)
        }
    }
    //endregion

    //region Internal logic
    // Auto login is only checked while the initial screen is shown.
    private fun scheduleAutoLogin() {
        // resetToInitial and backToInitial set the state just before calling this, so the check
        // passes for them. autologinStart passes only if the screen is already initial.
        if (screenState.value?.loginViewState != LoginViewState.initial) {
            return
        }

        // After 1.5 s, logoutIfAuthenticated reads the stored transition flag and raises
        // logoutEvent only when it is set.
        Handler(Looper.getMainLooper()).postDelayed({ logoutIfAuthenticated() }, initialDelayMillis)
    }

    private fun logoutIfAuthenticated() {
        if (preferences.isServerTransitioned()) {
            logoutEvent.clearValue()
        }
    }

    private fun isLoginInputValid(): Boolean {
        // The login is checked before the password, so with both empty only emptyLoginEvent is
        // raised.
        if (loginName.isEmpty()) {
            emptyLoginEvent.clearValue()
            return false
        }

        if (password.isEmpty()) {
            emptyPasswordEvent.clearValue()
            return false
        }

        return true
    }

    private fun submitLogin() {
        if (isLoginInputValid()) {
            loadServersByCredentials()
        }
    }

    private fun loadServersByCredentials() {
        // Disposing the secondary lookup as well keeps a result from an earlier attempt from
        // arriving after this one starts.
        serversDisposable?.dispose()
        serversByLoginDisposable?.dispose()

        // loginLoading turns on at subscribe. Each branch of onServersResolved either clears it or
        // hands over to a step that clears it later.
        serversDisposable = authRepository.fetchServersByCredentials(loginName, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loginLoading.setValue(true) }
            .subscribe({ servers -> onServersResolved(loginName, servers) }, { error -> onLoginFailed(error) })
    }

    private fun onServersResolved(name: String, servers: List<ServerConfig>) {
        // With zero servers for the credentials, the code falls back to a search by login name
        // alone, and loginLoading stays on.
        if (servers.isEmpty()) {
            fetchServersForLogin(name)
            return
        }

        // One server logs in directly. Two or more go to the server list, and onServerSelected
        // resumes with AuthAction.login.
        if (servers.size == 1) {
            onLoggedIn(servers.first())
            return
        }

        loginLoading.setValue(false)
        serverSelectionEvent.setValue(ServersListInputDataContainer(servers, AuthAction.login))
    }

    private fun onLoginFailed(error: Throwable) {
        loginLoading.setValue(false)
        errorEvent.setValue(error)
    }

    private fun fetchServersForLogin(name: String) {
        serversByLoginDisposable?.dispose()
        serversByLoginDisposable = authRepository.getServersForLogin(name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ servers -> onServersForLoginLoaded(name, servers) }, { error -> onServersForLoginFailed(error) })
    }

    private fun onServersForLoginLoaded(name: String, servers: List<ServerConfig>) {
        loginLoading.setValue(false)
        if (servers.isEmpty()) {
            serverErrorEvent.clearValue()
            return
        }

        // Example: the types [okta, infobric] give serverErrorEvent, because hasInfobric wins. The
        // types [okta, bankId, infobric] stop at bankId with ssoType okta and raise
        // ssoAutoSelectEvent(okta). A null type is skipped by continue. If several SSO types
        // appear, the last one before any stop wins.
        var hasInfobric = false
        var ssoType: IdentityProvider? = null
        for (server in servers) {
            val type = server.authenticationType ?: continue
            // Any other authentication type ends the search.
            when (type) {
                // break here leaves the for loop, not only the when.
                IdentityProvider.unspecified,
                IdentityProvider.autoSense,
                IdentityProvider.bankId,
                IdentityProvider.myId,
                IdentityProvider.abraxas -> break
                IdentityProvider.infobric -> hasInfobric = true
                IdentityProvider.microsoft,
                IdentityProvider.okta,
                IdentityProvider.ping,
                IdentityProvider.curity -> ssoType = type
                else -> {}
            }
        }

        if (hasInfobric) {
            serverErrorEvent.clearValue()
            return
        }

        if (ssoType != null) {
            ssoAutoSelectEvent.setValue(ssoType)
            return
        }

        serverErrorEvent.clearValue()
    }

    private fun onServersForLoginFailed(error: Throwable) {
        loginLoading.setValue(false)
        serverErrorEvent.clearValue()
    }

    private fun onLoggedIn(server: ServerConfig) {
        // Resets the provider to password login, so hideSsoLoading in finishLogin touches no SSO
        // flag.
        authenticationType = IdentityProvider.infobric
        loginDisposable?.dispose()
        // Uses the loginName and password stored by the setters, not values from the server
        // lookup.
        loginDisposable = authRepository.login(loginName, password, server)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loginLoading.setValue(true) }
            .subscribe({ loginInfo -> onLoginSuccess(loginInfo) }, { error -> onServerLoginFailed(error) })
    }

    /**
     * The returned user info is not read; finishLogin does the rest.
     */
    private fun onLoginSuccess(loginInfo: UserInfo2) {
        finishLogin()
    }

    private fun onServerLoginFailed(error: Throwable) {
        loginLoading.setValue(false)
        errorEvent.setValue(error)
    }

    /**
     * A reset needs only the login, not the password.
     */
    private fun isPasswordResetInputValid(): Boolean {
        if (loginName.isEmpty()) {
            emptyInfobricLoginEvent.clearValue()
            return false
        }
        return true
    }

    private fun submitPasswordReset() {
        if (isPasswordResetInputValid()) {
            loadPasswordResetServers()
        }
    }

    private fun loadPasswordResetServers() {
        passwordResetDisposable?.dispose()
        passwordResetDisposable = authRepository.getServers(loginName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { infobricLoading.setValue(true) }
            .subscribe({ servers -> onInfobricServersResolved(servers) }, { error -> onInfobricServersFailed(error) })
    }

    /**
     * Mirrors onServersResolved. Zero servers raise passwordResetEmptyEvent, and one goes straight
     * to startPasswordReset with infobricLoading left on. More go to the list with
     * AuthAction.passwordReset.
     */
    private fun onInfobricServersResolved(servers: List<ServerConfig>) {
        when {
            servers.isEmpty() -> {
                infobricLoading.setValue(false)
                passwordResetEmptyEvent.clearValue()
            }
            servers.size == 1 -> startPasswordReset(servers.first())
            else -> {
                infobricLoading.setValue(false)
                serverSelectionEvent.setValue(ServersListInputDataContainer(servers, AuthAction.passwordReset))
            }
        }
    }

    private fun onInfobricServersFailed(error: Throwable) {
        infobricLoading.setValue(false)
        errorEvent.setValue(error)
    }

    private fun startPasswordReset(server: ServerConfig) {
        loginCheckDisposable?.dispose()
        // A server without a systemUrl is checked against an empty string.
        loginCheckDisposable = authRepository.checkUserExists(loginName, server.systemUrl.orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { infobricLoading.setValue(true) }
            .subscribe({ exists -> onLoginCheckResult(exists) }, { error -> onPasswordResetFailed(error) })
    }

    private fun onLoginCheckResult(exists: Boolean) {
        infobricLoading.setValue(false)
        if (exists) {
            infobricLoginEvent.clearValue()
        } else {
            passwordResetEvent.clearValue()
        }
    }

    private fun onPasswordResetFailed(error: Throwable) {
        infobricLoading.setValue(false)
        errorEvent.setValue(error)
    }

    /**
     * Token login used by restoreScreen. On failure it only clears loginLoading and raises no
     * error event.
     */
    private fun infobricPasswordChange(server: String, login: String, authenticationToken: String) {
        infobricLoginDisposable?.dispose()
        infobricLoginDisposable = authRepository.loginByToken(server, login, authenticationToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loginLoading.setValue(true) }
            .subscribe({ loginInfo -> onRestoredLoginSuccess(loginInfo) }, { error -> onRestoredLoginFailed(error) })
    }

    private fun onRestoredLoginSuccess(loginInfo: UserInfo2) {
        finishLogin()
    }

    private fun onRestoredLoginFailed(error: Throwable) {
        loginLoading.setValue(false)
    }

    private fun ssoLogin(ssoId: String, ssoUserData: JsonObject) {
        ssoDisposable?.dispose()
        // Sends the serviceURL stored by the last provider click, together with the SSO id and
        // user data.
        ssoDisposable = authRepository.ssoLogin(serviceURL, ssoId, ssoUserData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ server -> onSsoLoginSuccess(server) }, { error -> onSsoLoginFailed(error) })
    }

    private fun onSsoLoginSuccess(server: ServerConfig) {
        finishLogin()
    }

    private fun onSsoLoginFailed(error: Throwable) {
        hideSsoLoading()
        // The label follows authenticationType at the time of the failure.
        loginMessageEvent.setValue(authenticationType.toAuthProviderLabel())
    }

    /**
     * The callback runs on both success and failure, with null on failure, so a failed settings
     * load never blocks the login.
     */
    private fun loadSettings(onLoaded: ((UserProfile?) -> Unit)?) {
        settingsDisposable?.dispose()
        // Disposing first means that a second finishLogin replaces one still in flight, and only
        // the newest callback runs.
        settingsDisposable = configRepository.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ profile -> onLoaded?.invoke(profile) }, { error -> onLoaded?.invoke(null) })
    }

    private fun finishLogin() {
        // Common end of the password, token and SSO logins. The loading flags are cleared only
        // after settings return, so the spinner also covers the settings request.
        loadSettings {
            sessionStore.refreshRegistration(null, null)
            loginLoading.setValue(false)
            hideSsoLoading()
            loginSuccessEvent.clearValue()
        }
    }

    private fun serverUrlChanged(url: String) {
        // Microsoft skips the company lookup and raises ssoSelectedCompanyEvent with null. Okta,
        // Ping and Curity fetch companies. Any other type only stores the URL.
        serviceURL = url
        if (authenticationType == IdentityProvider.microsoft) {
            ssoCompaniesChanged(null)
        } else if (authenticationType == IdentityProvider.okta ||
                   authenticationType == IdentityProvider.ping ||
                   authenticationType == IdentityProvider.curity) {
            loadSsoCompanies()
        }
    }

    private fun ssoCompaniesChanged(company: AuthConfig?) {
        // Emits only for SSO providers, so a company picked after switching to password login is
        // dropped.
        when (authenticationType) {
            IdentityProvider.microsoft,
            IdentityProvider.okta,
            IdentityProvider.ping,
            IdentityProvider.curity -> ssoSelectedCompanyEvent.setValue(company)
            else -> {}
        }
    }

    private fun loadSsoCompanies() {
        showSsoLoading()
        ssoCompaniesDisposable?.dispose()
        // The provider label selects which companies the backend returns for this URL.
        ssoCompaniesDisposable = authRepository.getAuthMethods(serviceURL, authenticationType.toAuthProviderLabel())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ companies -> onSsoCompaniesLoaded(companies) }, { error -> onSsoCompaniesFailed(error) })
    }

    private fun onSsoCompaniesLoaded(companies: List<AuthConfig>) {
        hideSsoLoading()
        // Exactly one company is chosen automatically. Zero or several, including an empty list,
        // go to ssoCompaniesEvent.
        if (companies.size == 1) {
            ssoCompaniesChanged(companies.first())
        } else {
            ssoCompaniesEvent.setValue(companies)
        }
    }

    private fun onSsoCompaniesFailed(error: Throwable) {
        hideSsoLoading()
        errorEvent.setValue(error)
    }

    private fun loginWithType(login: String, authenticationType: IdentityProvider) {
        // Example: ("user1", infobric) stores the login and shows the form. ("", okta) shows the
        // SSO screen and, 1000 ms later, calls onOktaClicked.
        when (authenticationType) {
            IdentityProvider.infobric -> {
                loginName = login
                screenState.setValue(LoginViewStateDataContainer(LoginViewState.infobricLogin, loginName, false))
            }
            IdentityProvider.microsoft,
            IdentityProvider.okta,
            IdentityProvider.ping,
            IdentityProvider.curity ->
                screenState.setValue(LoginViewStateDataContainer(LoginViewState.ssoLogin, "", false))
            else -> {}
        }

        // The closure reads the parameter, not the field, so the delayed start uses the provider
        // passed in even if the field changes meanwhile. For non-SSO types the runnable does
        // nothing.
        ssoLoginHandler.postDelayed({
            when (authenticationType) {
                IdentityProvider.microsoft -> onMicrosoftClicked()
                IdentityProvider.okta -> onOktaClicked()
                IdentityProvider.ping -> onPingClicked()
                IdentityProvider.curity -> onCurityClicked()
                else -> {}
            }
        }, ssoLoginDelayMillis)
    }

    private fun showSsoLoading() {
        // Must see the same authenticationType as the later hideSsoLoading call; otherwise a
        // different flag is cleared and this one stays true.
        when (authenticationType) {
            IdentityProvider.microsoft -> microsoftLoading.setValue(true)
            IdentityProvider.okta -> oktaLoading.setValue(true)
            IdentityProvider.ping -> pingLoading.setValue(true)
            IdentityProvider.curity -> curityLoading.setValue(true)
            else -> {}
        }
    }

    private fun hideSsoLoading() {
        when (authenticationType) {
            IdentityProvider.microsoft -> microsoftLoading.setValue(false)
            IdentityProvider.okta -> oktaLoading.setValue(false)
            IdentityProvider.ping -> pingLoading.setValue(false)
            IdentityProvider.curity -> curityLoading.setValue(false)
            else -> {}
        }
    }
    //endregion

    //region Lifecycle
    override fun onCleared() {
        super.onCleared()
        // Every request disposable is released here, and the delayed SSO starts pending on
        // ssoLoginHandler are removed.
        loginDisposable?.dispose()
        ssoDisposable?.dispose()
        settingsDisposable?.dispose()
        ssoCompaniesDisposable?.dispose()
        spareDisposable?.dispose()
        serversDisposable?.dispose()
        passwordResetDisposable?.dispose()
        serversByLoginDisposable?.dispose()
        loginCheckDisposable?.dispose()
        infobricLoginDisposable?.dispose()
        ssoLoginHandler.removeCallbacksAndMessages(null)
    }
    //endregion
}
