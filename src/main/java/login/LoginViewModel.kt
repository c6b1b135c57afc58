/*
 * Drives the partner login screen for the alnotec leasing company. Credentials set by the view are
 * checked and sent to the partner API when the screen loads, and the outcome is reported through
 * single-shot events. A success records partner usage and emits the company, any other result
 * emits a failure message carrying the session's vehicle registration number, and a thrown error
 * goes to the inherited errorEvent. The pending request is kept so that a new attempt or clearing
 * the model can dispose it.
 */
package login

import app.access.UserAccess
import alnotec.PartnerApi
import app.fleet2.LeasingCompany
import app.fleet2.UserRequestResult
import org.koin.core.component.inject
import partnerlogin.PartnerFailMessage
import partnerlogin.PartnerLoginBaseViewModel
import io.reactivex.disposables.Disposable
import app.model.reporting.LoginResponse
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginViewModel : PartnerLoginBaseViewModel() {
    private var disposable: Disposable? = null
    private val authService by inject<PartnerApi>()
    private val sessionStore: UserAccess by inject()
    val usernameRequiredEvent = SingleLiveEvent<Void>()
    val passwordRequiredEvent = SingleLiveEvent<Void>()
    val usernameLiveData = SingleLiveEvent<String>()
    val forgotPasswordEvent = SingleLiveEvent<Void>()
    val helpEvent = SingleLiveEvent<Void>()
    val errorEvent2 = SingleLiveEvent<Throwable>()
    val loginSuccessEvent = SingleLiveEvent<LeasingCompany>()
    val alnoTecEvent = SingleLiveEvent<LeasingCompany>()
    val loginFailureEvent = SingleLiveEvent<PartnerFailMessage>()
    private var username = ""
    private var password = ""


    /**
     * The username is checked before the password, so when both are empty only the username event
     * is touched. Only a true result lets a request start.
     */
    private fun validateCredentials() = if (username.isEmpty()) {
        usernameRequiredEvent.clearValue()
        false
    } else if (password.isEmpty()) {
        passwordRequiredEvent.clearValue()
        false
    } else {
        true
    }

    private fun performLogin() {
        // Disposes any earlier request so that two responses cannot both update the screen.
        disposable?.dispose()

        // An inactive partner skips both validation and the network call.
        if (!isActive) {
            closeEvent.clearValue()
        } else if (validateCredentials()) {
            // Network work runs on the IO scheduler and results arrive on the main thread, where
            // setValue is allowed. loadingState turns true on subscribe and false in doFinally,
            // which runs on success, on error and on disposal.
            val request = authService.verifyLogin(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            disposable = request
                .doOnSubscribe { loadingState.setValue(true) }
                .doFinally { loadingState.setValue(false) }
                .subscribe(
                    { result -> handlePartnerResult(result) },
                    { error: Throwable -> postError(error) })
        }
    }

    private fun handlePartnerResult(result: LoginResponse) {
        // Compared by identity against the success constant.
        if (result.loginResult === UserRequestResult.success) {
            trackPartnerUsage()
            loginSuccessEvent.setValue(getPartnerCompanyType())
        } else {
            val userProfile = sessionStore.userSession
            val machine = userProfile?.machine
            // Null when there is no session or the session has no machine.
            val registrationNumber = if (userProfile == null || machine == null) {
                null
            } else {
                machine.registrationNumber
            }
            loginFailureEvent.setValue(PartnerFailMessage(getPartnerCompanyType(), result, registrationNumber))
        }
    }

    private fun postError(error: Throwable) {
        errorEvent.setValue(error)
    }

    override fun onLoad() {
        performLogin()
    }

    override fun reload() {
        super.reload()
        // Falls back to an empty string, which validation then rejects. The password is not
        // restored.
        username = sessionStore.getUsername() ?: ""
        usernameLiveData.setValue(username)
    }

    override fun onSubmit() {
        alnoTecEvent.setValue(getPartnerCompanyType())
    }

    override fun getPartnerCompanyType(): LeasingCompany = LeasingCompany.alnotec

    override fun refreshState() {
        // The button is enabled exactly when the partner is active.
        buttonEnabled.setValue(isActive)
    }

    fun requestAlnoTec() {
        alnoTecEvent.setValue(getPartnerCompanyType())
    }

    fun fireForgotPassword() {
        forgotPasswordEvent.clearValue()
    }

    fun fireHelp() {
        helpEvent.clearValue()
    }

    fun fireErrorDismissed() {
        // errorEvent2 is separate from errorEvent, which is the event postError writes.
        errorEvent2.clearValue()
    }

    fun onReset() {}
    fun setUsername(login: String) {
        username = login
    }

    fun setPassword(password: String) {
        this.password = password
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending request so that its callbacks do not reach LiveData after the model is
        // cleared.
        disposable?.dispose()
    }
}
