/*
 * Drives the partner login and registration screen for the bilreda partner. fetchCurrent checks
 * the login, and fetchTimezones performs the registration. Each request shows loading while it
 * runs and maps its result to a status message, plus, for most login results, the next LoginAction
 * step that the view shows. A successful registration runs the login check again, and a successful
 * login posts the completion event after three seconds. Both requests and the pending delayed post
 * are cancelled when the ViewModel is cleared.
 */
package app.partner2

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.fleet2.UserRequestResult
import app.fleet2.VehicleRequestResult
import app.i18n.normalize
import app.model.reporting.LoginResponse
import app.model.reporting.RegistrationResponse
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import partner.PartnerManager
import partnerlogin.BilredaLoginResultStatusDataContainer as StatusMessage
import partnerlogin.LoginAction
import partnerlogin.PartnerLoginBaseViewModel
import partnerlogin.ResultStatus
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PartnerViewModel : PartnerLoginBaseViewModel() {
    //region Fields
    private val partnerService: DataRepository by inject()
    private val sessionStore: UserAccess by inject()
    private val partnerLabels: PartnerManager by inject()

    /**
     * True from subscription until either request ends with success or error, through
     * doOnSubscribe and doFinally.
     */
    val loadingState2 = MutableLiveData<Boolean>()
    val canProceed = MutableLiveData<Boolean>()
    private val partnerName = MutableLiveData<String>()
    val partnerNameLive: MutableLiveData<String> get() = partnerName
    private val step = MutableLiveData<LoginAction>()
    val steps: MutableLiveData<LoginAction> get() = step
    val messages = MutableLiveData<StatusMessage>()
    /**
     * Fired by emitClose; the isActive checks instead fire the base class's closeEvent.
     */
    val closeEvents = SingleLiveEvent<Void>()
    private val completionEvents = SingleLiveEvent<LeasingCompany>()
    val completionEventsLive: SingleLiveEvent<LeasingCompany> get() = completionEvents
    private val retryEvents = SingleLiveEvent<LeasingCompany>()
    val retryEventsLive: SingleLiveEvent<LeasingCompany> get() = retryEvents
    /**
     * Delay in milliseconds between the success message and emitCompletion.
     */
    private val redirectDelayMs = 3000L
    /**
     * Bound to the main looper, so the delayed completion runs on the main thread, where LiveData
     * setValue is allowed.
     */
    private val redirectHandler = Handler(Looper.getMainLooper())
    private var loginDisposable: Disposable? = null
    private var registrationDisposable: Disposable? = null
    //endregion

    override fun getPartnerCompanyType(): LeasingCompany {
        return LeasingCompany.bilreda
    }

    /**
     * Loading the screen starts with a login check, not with registration.
     */
    override fun onLoad() {
        startPartnerLogin()
    }

    /**
     * The name shown is the session vehicle's registration number, and the step goes back to
     * verifyLogin without a new request.
     */
    override fun reload() {
        super.reload()
        partnerName.setValue(getPartnerName())
        step.setValue(LoginAction.verifyLogin)
    }

    /**
     * Submitting does not log in here; it posts a retry event for the partner, the same as
     * requestRetry.
     */
    override fun onSubmit() {
        retryEvents.setValue(getPartnerCompanyType())
    }

    override fun refreshState() {
        canProceed.setValue(isActive)
    }

    override fun onCleared() {
        super.onCleared()
        loginDisposable?.dispose()
        registrationDisposable?.dispose()
        // Removes the pending delayed completion so that it cannot fire after the ViewModel is
        // cleared.
        redirectHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Each resume resets the step and checks the login again, so a registration finished elsewhere
     * is picked up.
     */
    fun onResume() {
        step.setValue(LoginAction.verifyLogin)
        startPartnerLogin()
    }

    fun requestRetry() {
        retryEvents.setValue(getPartnerCompanyType())
    }

    /**
     * Asks the user to register: the message gets the registration number and the partner label,
     * and the step becomes register.
     */
    fun promptRegistration() {
        if (!isActive) {
            closeEvent.clearValue()
            return
        }
        val partnerNameText = partnerLabels.getSearchHint(getPartnerCompanyType())
        val deviceName = getPartnerName()
        val message = String.format(normalize("partner_integration_user_not_registered"), deviceName, partnerNameText)
        messages.setValue(StatusMessage(ResultStatus.preliminary, message))
        step.setValue(LoginAction.register)
    }

    fun emitClose() {
        closeEvents.clearValue()
    }

    /**
     * When isActive is false, closing replaces registration; otherwise registration starts at
     * once.
     */
    fun startRegistrationIfAllowed() {
        if (!isActive) {
            closeEvent.clearValue()
            return
        }
        startPartnerRegistration()
    }

    fun retryRegistration() {
        startPartnerRegistration()
    }

    //region Logic
    /** Starts the partner registration flow. */
    private fun startPartnerRegistration() {
        // Disposing the earlier registration first keeps only one registration request in flight.
        registrationDisposable?.dispose()
        registrationDisposable = partnerService.fetchTimezones()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState2.setValue(true) }
            .doFinally { loadingState2.setValue(false) }
            .subscribe({ onRegistrationResult(it!!) }, { onRegistrationError(it) })
    }

    /** Starts the partner login verification flow. */
    private fun startPartnerLogin() {
        // Disposing the earlier login check first means only the latest check updates the messages
        // and step.
        loginDisposable?.dispose()
        loginDisposable = partnerService.fetchCurrent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState2.setValue(true) }
            .doFinally { loadingState2.setValue(false) }
            .subscribe({ onLoginResult(it!!) }, { onLoginError(it) })
    }



    /** Surfaces registration errors. */
    private fun onRegistrationError(e: Throwable) {
        errorEvent.setValue(e)
    }

    /** Processes registration responses. */
    private fun onRegistrationResult(response: RegistrationResponse) {
        val partnerNameText = partnerLabels.getSearchHint(getPartnerCompanyType())
        val deviceName = getPartnerName()
        // Only success changes the step; failure results keep the current step and only show a
        // message.
        when (response.registrationResult) {
            VehicleRequestResult.success -> {
                // After a successful registration the login check decides the next step.
                step.setValue(LoginAction.verifyLogin)
                startPartnerLogin()
            }
            VehicleRequestResult.fail,
            VehicleRequestResult.unspecified,
            VehicleRequestResult.braroVelDisabled,
            VehicleRequestResult.invalidAuthToken -> {
                // The template gets the partner label twice; each case passes the number of values
                // that its template expects.
                val msg = String.format(
                    normalize("partner_integration_registration_common_error"),
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.error, msg))
            }
            VehicleRequestResult.invalidRegistrationNumber -> {
                val msg = String.format(
                    normalize("partner_integration_not_driver_of_partner"),
                    deviceName,
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.warning, msg))
            }
            VehicleRequestResult.vehicleNotRegistered -> {
                val msg = String.format(
                    normalize("partner_integration_vehicle_not_registered"),
                    deviceName,
                    partnerNameText,
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.warning, msg))
            }
            VehicleRequestResult.vehicleNotActive -> {
                val msg = String.format(
                    normalize("partner_integration_vehicle_not_active"),
                    deviceName,
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.error, msg))
            }
            VehicleRequestResult.userNotActive -> {
                val msg = String.format(
                    normalize("partner_integration_user_deactivated"),
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.error, msg))
            }

            else -> {}
        }
    }





    /** Surfaces login errors. */
    private fun onLoginError(e: Throwable) {
        errorEvent.setValue(e)
    }

    /** Processes login responses. */
    private fun onLoginResult(response: LoginResponse) {
        // Usage is tracked only for a successful login, before the message is built.
        if (response.loginResult == UserRequestResult.success) {
            trackPartnerUsage()
        }
        val partnerNameText = partnerLabels.getSearchHint(getPartnerCompanyType())
        val deviceName = getPartnerName()
        when (response.loginResult) {
            UserRequestResult.success -> {
                val msg = String.format(
                    normalize("partner_integration_vehicle_activated"),
                    deviceName,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.success, msg))
                // Completion is posted 3000 ms later so that the success message is shown first.
                redirectHandler.postDelayed({ emitCompletion() }, redirectDelayMs)
            }
            UserRequestResult.fail,
            UserRequestResult.unspecified,
            UserRequestResult.braroVelDisabled,
            UserRequestResult.invalidAuthToken -> {
                val msg = String.format(
                    normalize("partner_integration_login_common_error"), partnerNameText, partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.error, msg))
                // Failures send the step back to verifyLogin, so the user can check the login
                // again.
                step.setValue(LoginAction.verifyLogin)
            }
            UserRequestResult.invalidRegistrationNumber -> {
                val msg = String.format(
                    normalize("partner_integration_not_driver_of_partner"),
                    deviceName,
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.warning, msg))
                step.setValue(LoginAction.verifyLogin)
            }
            UserRequestResult.userNotActive -> {
                val msg = String.format(
                    normalize("partner_integration_user_deactivated"), partnerNameText, partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.warning, msg))
                step.setValue(LoginAction.verifyLogin)
            }
            // An unregistered user is asked to confirm as driver before registration.
            UserRequestResult.userNotRegistered -> {
                val msg = String.format(
                    normalize("partner_integration_driver_confirmation_message"),
                    partnerNameText,
                    deviceName,
                    partnerNameText,
                    partnerNameText
                )
                messages.setValue(StatusMessage(ResultStatus.preliminary, msg))
                step.setValue(LoginAction.registerConfirmDriver)
            }
            // A user who is not yet accepted is moved to the acceptRegistration step.
            UserRequestResult.userNotAccepted -> {
                val msg = String.format(normalize("partner_integration_user_not_accepted"), partnerNameText)
                messages.setValue(StatusMessage(ResultStatus.preliminary, msg))
                step.setValue(LoginAction.acceptRegistration)
            }

            else -> {}
        }
    }



    /** Posts the completion event for this partner. */
    private fun emitCompletion() {
        // The event carries the partner type, so the observer knows which partner finished.
        completionEvents.setValue(getPartnerCompanyType())
    }

    /** Returns the registration number of the session's vehicle, or an empty string. */
    private fun getPartnerName(): String {
        // An empty string is used when there is no session, machine or registration number, so the
        // format calls never get null.
        return (sessionStore.userSession?.machine?.registrationNumber ?: "")
    }
    //endregion
}
