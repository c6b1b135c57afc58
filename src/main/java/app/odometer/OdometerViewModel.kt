/*
 * Holds the state of one OEM odometer check and drives its confirmation. restoreState loads the
 * vehicle, reading and trip data, setOdometerInput records the typed value, and startVerification
 * or retryVerification sends a lock request for the vehicle. When the request answers, an
 * analytics event is logged; on the not-ongoing path a report message is also checked through the
 * action checker. Only after that does the UI get a distance event or an error. Rx work runs on
 * the IO scheduler and delivers on the main thread, so every LiveData write happens there, and
 * onCleared disposes both subscriptions.
 */
package app.odometer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.actions.ActionChecker
import app.analytics.AnalyticsApi
import app.calibration.OemOdometerVerification
import app.format.DistanceFormatter
import app.format.NumberParser
import app.format.NumberRounding
import app.i18n.normalize
import app.repository.MachineApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OdometerViewModel : ViewModel(), KoinComponent {
    private val dataRepository: ActionChecker by inject()
    private val odometerRepository: MachineApi by inject()
    private val analyticsTracker: AnalyticsApi by inject()

    /**
     * Each disposable is disposed before it is replaced, so at most one verify request and one
     * report check are live at a time.
     */
    private var verifyDisposable: Disposable? = null
    private var incorrectDisposable: Disposable? = null

    // Basic state of current OEM odometer
    private var isOngoing = false
    private var odometerValue = 0.0
    private var isOngoingRunning = false
    /**
     * Comes from the data's speed; only a positive value marks an ongoing trip as running in
     * analytics.
     */
    private var lastDelta: Double? = null
    private var reloadCount = 0

    // Odometer input
    private var odometerInput = ""

    // Currently used vehicleId
    private var vehicleId = -1

    /* Observables */
    val loadingLiveData = MutableLiveData<Boolean>()
    val ongoingLiveData = MutableLiveData<Boolean>()
    // Always one-time trigger
    val reloadEvent = SingleLiveEvent<Void>()
    /**
     * Carries a request failure unchanged, or a generic unknown-error ApiException when the server
     * answers false.
     */
    val errorEvent = SingleLiveEvent<Throwable>()
    /**
     * On success exactly one of these fires, chosen by isOngoing, and it carries odometerValue.
     */
    val ongoingDistanceEvent = SingleLiveEvent<Double>()
    val stoppedDistanceEvent = SingleLiveEvent<Double>()

    private fun postError(error: Throwable) {
        loadingLiveData.value = false
        errorEvent.value = error
    }

    /**
     * The UI events are deferred into the callback, so they fire only after analytics is logged
     * and, on the not-ongoing path, after the report check has finished.
     */
    private fun postVerificationResult(success: Boolean) {
        runVerification {
            loadingLiveData.value = false
            if (success) {
                if (isOngoing) {
                    ongoingDistanceEvent.value = odometerValue
                } else {
                    stoppedDistanceEvent.value = odometerValue
                }
            } else {
                errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
            }
        }
    }

    /**
     * Example: isOngoingRunning true with lastDelta 12.5 gives IsOngoing_Running; lastDelta null
     * or 0 gives IsOngoing_Stopped; isOngoingRunning false gives IsNotOngoing whatever lastDelta
     * is.
     */
    private fun ongoingStatusKey(): String = if (isOngoingRunning) {
        val delta = lastDelta
        if (delta != null && delta > 0.0) "IsOngoing_Running" else "IsOngoing_Stopped"
    } else {
        "IsNotOngoing"
    }

    private fun runVerification(callback: (() -> Unit)?) {
        if (isOngoing) {
            trackCorrectVerification(callback)
        } else {
            trackIncorrectVerification(callback)
        }
    }

    private fun trackCorrectVerification(callback: (() -> Unit)?) {
        val ongoingStatus = ongoingStatusKey()
        val params = CorrectVerificationParams(ongoingStatus, this)
        analyticsTracker.logEvent("OemOdometerVerificationCorrect", params)
        callback?.invoke()
    }

    private fun trackIncorrectVerification(callback: (() -> Unit)?) {
        val odometerValue = this.odometerValue
        // Input that cannot be parsed counts as 0.0. Example: input 10250 against a reading of
        // 10237.6 gives 12.4, which is rounded to zero decimals and logged as "12".
        val input = NumberParser.parseDouble(odometerInput) ?: 0.0
        val differenceKm = input - odometerValue
        val difference = (NumberRounding.round(differenceKm, 0) ?: 0.0).toInt().toString()
        val ongoingStatus = ongoingStatusKey()
        val analyticsParams = IncorrectVerificationParams(ongoingStatus, difference, this)
        analyticsTracker.logEvent("OemOdometerVerificationIncorrect", analyticsParams)

        val odometerCurrent = DistanceFormatter.formatKilometers(odometerValue)
        val odometerNew = DistanceFormatter.formatKilometers(input)
        // The format arguments go in the order current reading, entered reading, running flag,
        // then lastDelta, with 0.0 when it is null.
        val reportMessage =
            String.format(
                normalize("logging_oem_odometer_verification_incorrect"),
                odometerCurrent,
                odometerNew,
                isOngoingRunning.toString(),
                lastDelta ?: 0.0
            )
        // Success and failure both invoke the callback, so the UI result is delivered even when
        // the check errors.
        incorrectDisposable?.dispose()
        incorrectDisposable = dataRepository
            .isActionAllowed(reportMessage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback?.invoke()
            }) {
                callback?.invoke()
            }
    }

    private fun verifyOdometer(confirm: Boolean) {
        // Dropping the earlier request keeps a stale response from posting results after a newer
        // request has started.
        verifyDisposable?.dispose()
        loadingLiveData.value = true
        // The server's Boolean answer, not the confirm flag, decides between a distance event and
        // an error.
        verifyDisposable = odometerRepository
            .setMachineLocked(vehicleId, confirm)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ aBoolean -> postVerificationResult(aBoolean) }) { throwable -> postError(throwable) }
    }

    /**
     * Verify whether this odometer value is as it should be (set using input field)
     */
    fun startVerification() {
        // When isOngoing is true the reading is confirmed without any input; otherwise a non-empty
        // input is needed to send confirm false.
        if (isOngoing) {
            verifyOdometer(true)
        } else if (!odometerInput.isEmpty()) {
            verifyOdometer(false)
        } else {
            reloadEvent.clearValue()
        }
    }

    fun retryVerification() {
        if (odometerInput.length > 0) {
            verifyOdometer(false)
        }
    }

    fun publishOngoing() {
        ongoingLiveData.value = isOngoing
    }

    fun setOdometerInput(odometer: String) {
        odometerInput = odometer
    }

    /**
     * A null argument resets every field to its default, including vehicleId -1.
     */
    fun restoreState(data: OemOdometerVerification?) {
        vehicleId = data?.machineId ?: -1
        isOngoing = data?.isOemOdometerCorrect ?: false
        odometerValue = data?.oemOdometer ?: 0.0
        isOngoingRunning = data?.isOngoingTrip ?: false
        lastDelta = data?.speed
        reloadCount = data?.amountOfDataReloads ?: 0
    }

    override fun onCleared() {
        super.onCleared()
        incorrectDisposable?.dispose()
        verifyDisposable?.dispose()
    }

    /**
     * Both parameter maps read reloadCount from the ViewModel when they are constructed and are
     * passed straight to logEvent.
     */
    internal class CorrectVerificationParams(isOngoing: String, vm: OdometerViewModel) :
        HashMap<String, String>() {
        init {
            put("OemOdometerVerificationIsOngoing", isOngoing)
            put("OemOdometerVerificationAmountOfDataReloading", vm.reloadCount.toString())
        }
    }

    internal class IncorrectVerificationParams(
        status: String,
        difference: String,
        vm: OdometerViewModel
    ) : HashMap<String, String>() {
        init {
            put("OemOdometerVerificationIsOngoing", status)
            put("OemOdometerVerificationDifference", difference)
            put("OemOdometerVerificationAmountOfDataReloading", vm.reloadCount.toString())
        }
    }
}
