/*
 * Runs an odometer verification screen. On the first start it loads the odometer state once, shows
 * the reading and enables calibration when a reading exists. startCalibration starts a 250 ms tick
 * timer that refetches the machine status every 15 s. The run ends after 120 s or as soon as a
 * changed reading arrives, and both the status request and the timer are then disposed. The view
 * then calls emitCalibrationResult or emitReset, which publishes a one-shot event carrying the
 * vehicle id, the reading, the trip state and the reload count.
 */
package odometer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsApi
import app.calibration.OemOdometerVerification
import app.format.NumberParser
import app.format.NumberRounding
import app.odometer2.OdometerStateSource
import app.repository.MachineApi
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import trip.data.TripRecord
import java.util.concurrent.TimeUnit

class OdometerCalibrationViewModel : ViewModel(), KoinComponent {

    private val calibrationRepo: MachineApi by inject()

    private val odometerDataSource: OdometerStateSource by inject()
    private val analyticsTracker: AnalyticsApi by inject()

    /**
     * Only applyCalibrationResult sets this value. currentOdometer is also set there, and
     * applyStatus later overwrites it with changed readings.
     */
    private var requestedOdometer: Double? = null
    private var currentOdometer: Double? = null
    private var ongoing: Boolean = false
    private var ongoingValue: Double? = null
    /**
     * Incremented by every odometer-state result and every finishCalibration call. It is reported
     * in analytics and copied into every verification record.
     */
    private var reloadCount = 0

    /**
     * The map's contents are fixed at construction, so it records reloadCount as it was when the
     * event was logged.
     */
    private class CalibrationParams(ongoing: String, vm: OdometerCalibrationViewModel) :
        HashMap<String, String>() {
        init {
            put("OemOdometerVerificationIsOngoing", ongoing)
            put("OemOdometerVerificationAmountOfDataReloading", vm.reloadCount.toString())
        }
    }

    private fun ongoingStatus(): String {
        // There are three outcomes. A trip that is not ongoing gives "IsNotOngoing". An ongoing
        // trip with speed above 0 gives running, and one with a null or non-positive speed gives
        // stopped; for example, ongoing with speed 0.0 gives "IsOngoing_Stopped".
        return if (ongoing) if (ongoingValue?.let { val cmpr = it > 0.0; cmpr } == true) "IsOngoing_Running" else "IsOngoing_Stopped" else "IsNotOngoing"
    }

    private fun reportIncorrectInitial() {
        analyticsTracker.logEvent(
            "OemOdometerVerificationIncorrectInitial",
            CalibrationParams(ongoingStatus(), this)
        )
    }

    private fun requestedOdometerValue(): Double {
        // Rounds to 0 decimal places, so readings that differ only in fractions can still compare
        // equal in emitCalibrationResult. A null result falls back to 0.0.
        return NumberRounding.round(requestedOdometer, 0) ?: 0.0
    }

    private fun currentOdometerValue(): Double {
        return NumberRounding.round(currentOdometer, 0) ?: 0.0
    }

    val odometerText = MutableLiveData<String>()
    val calibrationEnabled = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()

    val dataReloading = MutableLiveData<Boolean>()

    val progress = MutableLiveData<Float?>()
    val canStart = MutableLiveData<Boolean>()
    val calibrating = MutableLiveData<Boolean>()

    val errorEvent = SingleLiveEvent<Throwable>()

    val successEvent = SingleLiveEvent<OemOdometerVerification>()

    val failureEvent = SingleLiveEvent<OemOdometerVerification>()

    val resetEvent = SingleLiveEvent<OemOdometerVerification>()

    private var vehicleId = -1

    private val pollInterval = 250
    private val reloadInterval = 15000
    private val totalDuration = 120000
    private var progressCount = 0
    private var progressSubscription: Disposable? = null

    private var odometerSubscription: Disposable? = null
    private var statusSubscription: Disposable? = null
    private var started = false

    // Ticks every pollInterval ms, reloads the status every reloadInterval ms and finishes after totalDuration ms.
    private fun startProgressTimer() {
        disposeProgressSubscription()
        progressCount = 0
        // The zero initial delay makes the first tick fire at once. progressCount counts
        // milliseconds, so reloads happen at 0, 15000, … 105000 ms, which is 8 requests. The tick
        // at 120000 calls finishCalibration, and that call disposes this timer.
        progressSubscription = Observable.interval(
            0,
            pollInterval.toLong(),
            TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            when {
                progressCount < totalDuration -> {
                    if (progressCount % reloadInterval == 0) {
                        subscribeStatus()
                    }
                }
                else -> {
                    finishCalibration()
                }
            }
            progressCount += pollInterval
            // The progress value is the elapsed fraction after the increment; after the first tick
            // it is 250/120000 ≈ 0.0021.
            val progressValue =
                if (totalDuration > 0) progressCount.toFloat() / totalDuration else null
            progress.value = progressValue
        }
    }

    private fun updateCalibrationEnabled() {
        val currentOd = currentOdometer
        // Calibration is offered only once an odometer reading is known.
        calibrationEnabled.value = currentOd != null
    }

    private fun disposeProgressSubscription() {
        progressSubscription?.dispose()
        // Setting the field to null allows this method to be called repeatedly, both from
        // startProgressTimer and from finishCalibration.
        progressSubscription = null
    }

    private fun disposeStatusSubscription() {
        statusSubscription?.dispose()
    }

    private fun applyError(error: Throwable?) {
        errorEvent.value = error
    }

    /**
     * Trip state is recorded on every poll. Only a non-null reading that differs from the current
     * one updates the text and ends the run. For example, with a current reading of 1000.0, a
     * report of 1000.0 lets polling continue, while a report of 1001.0 finishes the calibration.
     */
    private fun applyStatus(s: TripRecord) {
        ongoing = s.isOngoingTrip
        ongoingValue = s.speed

        val newOd = s.oemOdometer?.value

        if (newOd != null && newOd != currentOdometer) {
            currentOdometer = newOd
            odometerText.value = newOd?.let { NumberParser.formatDouble(it) } ?: ""
            finishCalibration()
        }
    }

    /**
     * Replaces all state from the loaded data. The requested value comes from state.odometer, and
     * the current value comes from the status container. When that container is null, the current
     * value stays null and calibration stays disabled.
     */
    private fun applyCalibrationResult(requested: Double, status: TripRecord?) {
        requestedOdometer = requested
        currentOdometer = status?.oemOdometer?.value
        ongoing = status?.isOngoingTrip ?: false
        ongoingValue = status?.speed
        reloadCount++
        val real = currentOdometer
        odometerText.value = NumberParser.formatDouble(real) ?: ""
        updateCalibrationEnabled()
    }

    /**
     * Reached either on timeout or on a changed reading. It stops both the polling and the timer,
     * and this call is counted as a reload too.
     */
    private fun finishCalibration() {
        reloadCount++
        calibrating.value = false
        canStart.value = false
        disposeStatusSubscription()
        disposeProgressSubscription()
        isLoading.value = true
        updateCalibrationEnabled()
    }

    // Errors while polling the status are ignored.
    private fun logError(e: Throwable) {
    }

    private fun subscribeStatus() {
        // Disposing the previous request first keeps at most one status request in flight.
        statusSubscription?.dispose()
        statusSubscription = calibrationRepo.getMachineStatus(vehicleId, null)
            .subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { status ->
                applyStatus(status)
            },
            { e ->
                logError(e)
            }
        )
    }

    private fun subscribeOdometerData() {
        odometerSubscription?.dispose()
        odometerSubscription = odometerDataSource.getOdometerState(vehicleId, null)
            .subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dataReloading.value = true }
            .doOnTerminate { dataReloading.value = false }
            .subscribe(
                { state ->
                    applyCalibrationResult(state.odometer, state.odometerCalibrationStatusContainer)
                },
                { e ->
                    applyError(e)
                }
            )
    }


    /**
     * Nothing is emitted while no current reading exists. Success requires a requested value and
     * equal rounded values; for example, 1500.0 against 1500.0 succeeds. A null requested value
     * always yields failure.
     */
    fun emitCalibrationResult() {
        val realOd = currentOdometer
        val requestedOd = requestedOdometer
        when {
            realOd != null -> {
                when {
                    requestedOd != null && requestedOdometerValue() == currentOdometerValue() -> successEvent.value =
                        OemOdometerVerification(
                            vehicleId,
                            true,
                            realOd,
                            ongoing,
                            ongoingValue,
                            reloadCount
                        )
                    else -> failureEvent.value =
                        OemOdometerVerification(
                            vehicleId,
                            true,
                            realOd,
                            ongoing,
                            ongoingValue,
                            reloadCount
                        )
                }
            }
        }
    }

    /**
     * The analytics event is logged before the reset is emitted. The record carries false and may
     * hold a null reading.
     */
    fun emitReset() {
        reportIncorrectInitial()
        resetEvent.value =
            OemOdometerVerification(
                vehicleId,
                false,
                currentOdometer,
                ongoing,
                ongoingValue,
                reloadCount
            )
    }

    /**
     * The guard makes repeated calls, such as one on each view start, load the data only once per
     * ViewModel.
     */
    fun startOnce() {
        if (!started) {
            isLoading.value = false
            updateCalibrationEnabled()
            subscribeOdometerData()
        }
        started = true
    }

    fun setVehicleId(id: Int?) {
        // A null id maps to -1, the same as the initial value. The subscriptions read vehicleId
        // when they start, so this must be set before startOnce.
        vehicleId = id ?: -1
    }

    fun startCalibration() {
        calibrating.value = true
        calibrationEnabled.value = false
        // Progress stays null until the timer's immediate first tick sets it. Calling this again
        // restarts the timer and resets its count to 0.
        progress.value = null
        canStart.value = true
        startProgressTimer()
    }

    override fun onCleared() {
        // All three subscriptions are disposed so that no callback writes LiveData after the
        // ViewModel is cleared.
        super.onCleared()
        progressSubscription?.dispose()
        odometerSubscription?.dispose()
        disposeStatusSubscription()
    }


}
