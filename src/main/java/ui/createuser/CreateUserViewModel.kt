/*
 * A view model that checks an email, asks the trip API to create a user for a scanned device and
 * turns the returned status into one-shot UI events. applyScanResult stores the server config and
 * device that every later request uses, and setUserEmail keeps the email and submit state current.
 * onSubmit and onRetry validate the email and then start the request; an already-exists answer
 * triggers a second lookup for the account's identity provider before anything is published. Both
 * subscriptions are disposed before each new attempt and in onCleared. The navigation methods emit
 * output containers carrying the email and a provider.
 */
package ui.createuser

import app.analytics.AnalyticsApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.auth3.AuthRepository
import com.tortevio.unified.api.errorshandling.ApiException
import account.device.CreateAccountDeviceInputDataContainer
import account.device.CreateAccountDeviceOutputDataContainer
import app.device.Device
import app.locale2.DeviceLocaleInfo
import app.mapping.getDeviceTypeKey
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.model4.ServerConfig
import app.trip.TripApi
import app.fleet2.CreateUserResult
import app.fleet2.IdentityProvider
import app.util.SingleLiveEvent
import app.i18n.EmailValidator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Creates a user for a scanned device and publishes the outcome through live events.
 */
class CreateUserViewModel : ViewModel(), KoinComponent {
    //region Internal
    private val createUserApi: TripApi by inject()
    private val authRepository: AuthRepository by inject()
    private val deviceInfoProvider: DeviceLocaleInfo by inject()

    private val analytics: AnalyticsApi by inject()

    /**
     * Each holds the current request; it is replaced and disposed on a new attempt, so a slower
     * older response cannot publish over a newer one.
     */
    private var createUserSubscription: Disposable? = null
    private var scanSubscription: Disposable? = null
    //endregion

    //region Children -> Parent

    val submitEnabled = MutableLiveData<Boolean>()
    /**
     * Set true on submit and false only once a status or error is handled, so on the
     * already-exists path it stays true until the provider lookup ends.
     */
    val loading = MutableLiveData<Boolean>()

    //endregion

    //region Children <-> Children
    val emailValid = MutableLiveData<Boolean>()
    //endregion

    //region Output

    val createdEmail = SingleLiveEvent<String>()
    val existingAuthType = SingleLiveEvent<IdentityProvider>()

    /**
     * These payload-free outcomes are signalled through clearValue in handleCreateUserStatus
     * rather than by setting a value.
     */
    val deviceNotAllowed = SingleLiveEvent<Void>()
    val invalidEmail = SingleLiveEvent<Void>()
    val notAllowed = SingleLiveEvent<Void>()
    val emailNotAllowed = SingleLiveEvent<Void>()
    val deviceAlreadyUsed = SingleLiveEvent<Void>()

    val closeEvent = SingleLiveEvent<Void>()

    val navigation = SingleLiveEvent<CreateAccountDeviceOutputDataContainer>()

    val error = SingleLiveEvent<Throwable>()
    //endregion

    //region Variables
    private var deviceData = ServerConfig()
    private var scanData = Device()

    //endregion

    //region Functions
    /**
     * Update [submitEnabled] state. It's enabled only if there is non empty email.
     */
    private fun updateSubmitEnabled() {
        // Depends only on non-emptiness, not validity: a single space enables submit, and
        // validation happens only in submitCreateUser.
        submitEnabled.value = userEmail.isNotEmpty()
    }

    private fun validateEmail(email: String): Boolean {
        val valid = EmailValidator.isValid(email)
        // Publishing false here is what surfaces an invalid email; setUserEmail and
        // refreshEmailValidity set it back to true.
        emailValid.value = valid
        return valid
    }

    private fun createUser(deviceData: ServerConfig, scanData: Device, email: String) {
        // Both are disposed because a pending provider lookup from an earlier attempt would
        // otherwise publish its status after this new request starts.
        createUserSubscription?.dispose()
        scanSubscription?.dispose()

        val languageTag = deviceInfoProvider.getLanguageTag()

        // The work runs on the IO scheduler, and results come back on the main thread because
        // LiveData value setters must be called there.
        createUserSubscription = createUserApi.getRoute(deviceData, scanData.deviceId, email, languageTag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resultStatus ->
                trackCreateUserEvent(scanData, resultStatus)
                // No event is published yet: the outcome waits for the provider lookup, and
                // loading stays true meanwhile.
                if (resultStatus == CreateUserResult.userAlreadyExists) {
                    createUserByScanningDevice(deviceData, email, resultStatus)
                } else {
                    handleCreateUserStatus(resultStatus, null)
                }
            }, { throwable ->
                handleCreateUserError(throwable)
            })
    }

    private fun createUserByScanningDevice(deviceData: ServerConfig, email: String, resultStatus: CreateUserResult) {
        scanSubscription?.dispose() // Dispose previous if exists
        scanSubscription = authRepository.getAuthenticationType(deviceData, email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ authenticationType ->
                handleCreateUserStatus(resultStatus, authenticationType)
            }, {
                // A failed lookup is not reported as an error; it falls through with a null
                // provider.
                handleCreateUserStatus(resultStatus, null)
            })
    }

    private fun handleCreateUserError(throwable: Throwable) {
        loading.value = false
        error.value = throwable
    }

    private fun handleCreateUserStatus(resultStatus: CreateUserResult, authenticationType: IdentityProvider?) {
        loading.value = false
        when (resultStatus) {
            CreateUserResult.success -> {
                createdEmail.value = userEmail
            }
            CreateUserResult.userAlreadyExists -> {
                // With a null provider, for example after a failed lookup, this emits
                // IdentityProvider.unspecified.
                existingAuthType.value = authenticationType ?: IdentityProvider.unspecified
            }
            CreateUserResult.deviceNotAllowedForCreating -> deviceNotAllowed.clearValue()
            CreateUserResult.invalidEmail -> invalidEmail.clearValue()
            CreateUserResult.notAllowed -> notAllowed.clearValue()
            CreateUserResult.emailNotAllowed -> emailNotAllowed.clearValue()
            CreateUserResult.deviceAlreadyUsedForCreating -> deviceAlreadyUsed.clearValue()
            else -> {
                // Covers failed and any other unlisted status, reported as a generic unknown-error
                // ApiException.
                error.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
            }
        }
    }

    private fun submitCreateUser() {
        // With an invalid email no request is sent and loading is left unchanged.
        if (validateEmail(userEmail)) {
            loading.value = true
            createUser(deviceData, scanData, userEmail)
        }
    }

    private fun trackCreateUserEvent(scanData: Device, resultStatus: CreateUserResult) {
        // Labels for analytics; unlike handleCreateUserStatus, failed gets its own label here.
        val status = when (resultStatus) {
            CreateUserResult.success -> "Success"
            CreateUserResult.userAlreadyExists -> "UserAlreadyExists"
            CreateUserResult.deviceNotAllowedForCreating -> "DeviceNotAllowedForCreating"
            CreateUserResult.invalidEmail -> "InvalidEmail"
            CreateUserResult.notAllowed -> "NotAllowed"
            CreateUserResult.emailNotAllowed -> "EmailNotAllowed"
            CreateUserResult.deviceAlreadyUsedForCreating -> "DeviceAlreadyUsedForCreating"
            CreateUserResult.failed -> "Failed"
            else -> "Unspecified"
        }
        // Logged for every status the API returns, before any provider lookup; stream errors go to
        // handleCreateUserError and are never logged here.
        analytics.logEvent("CreateUserByScanningDevice", CreateUserEventParams(scanData, status))
    }

    fun setUserEmail(email: String) {
        userEmail = email
        // Clears any earlier invalid-email indication as soon as the user edits the field.
        emailValid.value = true // Reset valid
        updateSubmitEnabled()
    }

    private var userEmail = ""

    fun resetNavigation() {
        // Null email and provider in the container act as the reset or plain navigation signal,
        // shared with navigateToStart and navigateToHome.
        navigation.value = CreateAccountDeviceOutputDataContainer(null, null)
    }

    fun navigateToStart() {
        navigation.value = CreateAccountDeviceOutputDataContainer(null, null)
    }

    fun navigateToHome() {
        navigation.value = CreateAccountDeviceOutputDataContainer(null, null)
    }

    fun closeAndOpenInfobric() {
        closeEvent.clearValue()
        // Fires the close event first, then emits navigation with the current email and the
        // infobric provider.
        navigation.value = CreateAccountDeviceOutputDataContainer(userEmail, IdentityProvider.infobric)
    }

    fun openInfobric() {
        navigation.value = CreateAccountDeviceOutputDataContainer(userEmail, IdentityProvider.infobric)
    }

    override fun onCleared() {
        super.onCleared()

        createUserSubscription?.dispose()
        scanSubscription?.dispose()
    }

    fun navigateToAuthentication(authenticationType: IdentityProvider) {
        // The only navigation that passes the third flag as true.
        navigation.value = CreateAccountDeviceOutputDataContainer(
            userEmail,
            authenticationType,
            true
        )
    }
    fun navigateWithoutEmail() {
        // Passes an empty string, not null, as the email.
        navigation.value = CreateAccountDeviceOutputDataContainer("", null)
    }
    fun onSubmit() {
        submitCreateUser()
    }
    fun onRetry() {
        // Repeats the whole submit using the stored scan data and the current email.
        submitCreateUser()
    }
    fun refreshEmailValidity() {
        // Same reset as in setUserEmail, without changing the stored email.
        emailValid.value = true
        updateSubmitEnabled()
    }
    fun openInfobricFromError() {
        navigation.value = CreateAccountDeviceOutputDataContainer(userEmail, IdentityProvider.infobric)
    }
    fun applyScanResult(data: CreateAccountDeviceInputDataContainer?) {
        // A null container or missing field falls back to fresh defaults, so a new scan never
        // keeps values from the previous one.
        deviceData = data?.server ?: ServerConfig()
        scanData = data?.device ?: Device()
    }

    /** Params that are sent to analytics with events of this screen. */
    private class CreateUserEventParams(device: Device, status: String) : HashMap<String, String>() {
        init {
            val deviceType = device.getDeviceTypeKey()

            // A device with no type key is sent as an empty string, so the parameter is always
            // present.
            this["CreateUserComUnitType"] = deviceType ?: ""
            this["CreateUserForDeviceStatus"] = status
        }
    }
}
