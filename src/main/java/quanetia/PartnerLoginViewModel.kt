/*
 * Runs a partner login for the leasing company returned by getPartnerCompanyType. The screen
 * stores the typed text with setLogin, and onLoad drives performLogin. performLogin checks
 * isActive, validates the text, fetches on the io scheduler and toggles loadingState. It then
 * routes the response to loginSuccessLiveData or partnerResultLiveData, and any error to
 * errorEvent. Only one request is live at a time, because each run disposes the previous
 * subscription, and onCleared disposes the last one.
 */
package quanetia

import app.access.UserAccess
import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.fleet2.UserRequestResult
import app.model.reporting.LoginResponse
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import partnerlogin.PartnerFailMessage
import partnerlogin.PartnerLoginBaseViewModel

class PartnerLoginViewModel : PartnerLoginBaseViewModel() {
    /**
     * Login must be exactly this many characters long.
     */
    private val maxLoginLength = 12

    private var login: String = ""
    val loginErrorLiveData: SingleLiveEvent<Void> = SingleLiveEvent()
    val loginInvalidLiveData: SingleLiveEvent<Void> = SingleLiveEvent()

    val navigationLiveData: SingleLiveEvent<Void> = SingleLiveEvent()
    val loginSuccessLiveData: SingleLiveEvent<LeasingCompany> = SingleLiveEvent()
    val moduleLiveData: SingleLiveEvent<LeasingCompany> = SingleLiveEvent()
    val partnerResultLiveData: SingleLiveEvent<PartnerFailMessage> = SingleLiveEvent()

    /**
     * Holds the in-flight fetch so a later run or onCleared can cancel it.
     */
    private var loginDisposable: Disposable? = null
    private val loginRepositoryDelegate = inject<DataRepository>()
    private val partnerServiceDelegate = inject<UserAccess>()

    /**
     * Emptiness is checked first, so "" reaches loginErrorLiveData and never loginInvalidLiveData.
     * An 11-character login reaches loginInvalidLiveData, and a 12-character login passes.
     */
    private fun validateLogin() : Boolean {
        if (login.isEmpty()) {
            loginErrorLiveData.clearValue()
            return false
        }

        if (login.length != maxLoginLength) {
            loginInvalidLiveData.clearValue()
            return false
        }

        return true
    }

    private val loginRepository: DataRepository
        get() = loginRepositoryDelegate.value

    private val partnerService: UserAccess
        get() = partnerServiceDelegate.value

    private fun handleError(e: Throwable) {
        errorEvent.value = e
    }

    private fun handlePartnerResult(result: LoginResponse) {
        // Any result other than success goes to partnerResultLiveData, together with the company
        // and the session machine's registration number.
        if (result.loginResult == UserRequestResult.success) {
            trackPartnerUsage()
            loginSuccessLiveData.value = getPartnerCompanyType()
        } else {
            // Each safe call can stop at null, so the registration number may be null.
            val machineRegNumber = partnerService.userSession?.machine?.registrationNumber
            partnerResultLiveData.value = PartnerFailMessage(getPartnerCompanyType(), result, machineRegNumber)
        }
    }

    private fun performLogin() {
        // Disposing first keeps a repeated onLoad from delivering two results.
        loginDisposable?.dispose()
        // When the view model is inactive, the login closes without validating or fetching.
        if (!isActive) {
            closeEvent.clearValue()
            return
        }

        if (!validateLogin()) return

        // The fetch runs on the io scheduler, and its result is delivered on the main thread where
        // the LiveData values are set.
        val loginSingle = loginRepository.fetchByName(login)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // doFinally resets loadingState on success, on error and on dispose alike.
        loginDisposable = loginSingle
            .doOnSubscribe { loadingState.value = true }
            .doFinally { loadingState.value = false }
            .subscribe({handlePartnerResult(it)}, {handleError(it)})
    }

    override fun onLoad() {
        // perform login
        performLogin()
    }

    override fun reload() {
        super.reload()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here keeps a late result from reaching a cleared view model.
        loginDisposable?.dispose()
    }

    override fun onSubmit() {
        // On submit
        moduleLiveData.value = getPartnerCompanyType()
    }

    // overriden
    override fun getPartnerCompanyType() : LeasingCompany {
        // The company type is fixed here, and every emission from this class uses it.
        return LeasingCompany.volvoFinans
    }

    override fun refreshState() {
        // Mofify button enabled state based on 'isActive'
        buttonEnabled.value = isActive
    }

    /**
     * Emits the same value as onSubmit.
     */
    fun onModuleClicked() {
        moduleLiveData.value = getPartnerCompanyType()
    }

    fun onBackClicked() {
        // Back and help both fire the same navigation event, so an observer cannot tell them
        // apart.
        navigationLiveData.clearValue()
    }

    fun onHelpClicked() {
        navigationLiveData.clearValue()
    }

    fun setLogin(login: String) {
        this.login = login
    }

    fun onCleared2() {
    }
}
