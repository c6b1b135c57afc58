/*
 * Holds one odometer calibration input, rounds its start and end readings, and reports to the UI
 * through LiveData and one-shot events. setInput must run first. After that, publishSummary shows
 * the formatted end reading and routes a confirmation state to the event that matches the
 * calibration action. startCalculation or applyLastTrip sends the rounded end reading to
 * updateMachine and answers with a result event or an error event. done skips the request and
 * emits the stored readings unrounded.
 */
package trips3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.calibration.OdometerCalibrationConfirmationInput
import app.calibration.OdometerCalibrationConfirmationState
import app.calibration.OdometerCalibrationResult
import app.fleet2.CalibrationAction
import app.format.DistanceFormatter
import app.format.NumberParser
import app.format.NumberRounding
import app.locale2.DeviceLocaleInfo
import app.repository.MachineApi
import app.support2.SupportContactProvider
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CalculatorViewModel : ViewModel(), KoinComponent {

    /**
     * Only one update request is kept at a time: calculate disposes the previous one before
     * starting another, and onCleared disposes the last one.
     */
    private var disposable: Disposable? = null

    private val preferences by inject<MachineApi>()
    private val tripStorage by inject<DeviceLocaleInfo>()
    private val calculator by inject<SupportContactProvider>()

    private val summary = MutableLiveData<String>()
    private val loading = MutableLiveData<Boolean>()
    private val errorEvent = SingleLiveEvent<Throwable>()
    private val calibrateEvent = SingleLiveEvent<OdometerCalibrationConfirmationState>()
    private val updateRegisterEvent = SingleLiveEvent<OdometerCalibrationConfirmationState>()
    private val updateRegisterNoTripsEvent = SingleLiveEvent<OdometerCalibrationConfirmationState>()
    private val createAdjustmentEvent = SingleLiveEvent<OdometerCalibrationConfirmationState>()
    private val tripResultEvent = SingleLiveEvent<OdometerCalibrationResult>()
    private val unpluggedResultEvent = SingleLiveEvent<OdometerCalibrationResult>()
    private val shareText = SingleLiveEvent<String>()

    /**
     * These defaults hold until setInput supplies values; -1 is kept whenever the input or its
     * machineId is null.
     */
    private var tripId = -1
    private var startValue: Double? = null
    private var endValue: Double? = null
    private var tripDate: Date? = null
    private var tripType = CalibrationAction.unspecified
    private var unplugged = false

    /**
     * Derived on each read from the rounded readings, so nothing is cached. For example, a start
     * of 1000.0 and an end of 1250.0 give 250.0, and a missing start counts as 0.0.
     */
    private val difference get() = end - start
    private val start get() = startValue.round()
    private val end get() = endValue.round()

    val shareTextEvent get(): SingleLiveEvent<String> = shareText
    val summaryText get(): MutableLiveData<String> = summary
    val unpluggedResult get(): SingleLiveEvent<OdometerCalibrationResult> = unpluggedResultEvent
    val tripResult get(): SingleLiveEvent<OdometerCalibrationResult> = tripResultEvent
    val onError get(): SingleLiveEvent<Throwable> = errorEvent
    val onCalibrate get(): SingleLiveEvent<OdometerCalibrationConfirmationState> = calibrateEvent
    val onUpdateRegisterNoTrips get(): SingleLiveEvent<OdometerCalibrationConfirmationState> = updateRegisterNoTripsEvent
    val onUpdateRegister get(): SingleLiveEvent<OdometerCalibrationConfirmationState> = updateRegisterEvent
    val onCreateAdjustment get(): SingleLiveEvent<OdometerCalibrationConfirmationState> = createAdjustmentEvent
    val isLoading get(): MutableLiveData<Boolean> = loading

    /**
     * Posts the compact phone number only when the device reports telephony; otherwise no event is
     * emitted.
     */
    fun prepareShareText() {
        if (tripStorage.hasTelephony())
            shareText.setValue(calculator.compactPhoneNumber)
    }

    /**
     * A null input puts every field back to its default: id -1, null date and readings,
     * unspecified action, and not unplugged.
     */
    fun setInput(input: OdometerCalibrationConfirmationInput?) {
        tripId = input?.machineId ?: -1
        tripDate = input?.date
        startValue = input?.currentOdometer
        endValue = input?.newOdometer
        tripType = input?.odometerCalibrationOption ?: CalibrationAction.unspecified
        unplugged = input?.isOngoingTrip ?: false
    }

    fun startCalculation() = calculate()

    /**
     * Emits tripResult straight from the stored readings, with no request and no rounding.
     */
    fun done() = postLastTripResult()

    /**
     * Sends the same request as startCalculation, using whatever input is currently stored.
     */
    fun applyLastTrip() = calculate()

    /**
     * The summary text is always set, and the difference carries a plus sign when positive. Any
     * action other than the four listed posts no confirmation event.
     */
    fun publishSummary() {
        summary.setValue(end.formatEndingValue())
        val differenceText = DistanceFormatter.formatKilometers(difference, fullFormat = true, addPlusForPositive = true)
        val confirmationState = OdometerCalibrationConfirmationState(differenceText, tripDate)

        when(tripType) {
            CalibrationAction.calibrateExistingTrips -> calibrateEvent.setValue(confirmationState)
            CalibrationAction.updateRegisterNoTrips -> updateRegisterNoTripsEvent.setValue(confirmationState)
            CalibrationAction.updateRegister -> updateRegisterEvent.setValue(confirmationState)
            CalibrationAction.createAdjustmentTripOptionalByUnplugged -> createAdjustmentEvent.setValue(confirmationState)
            else -> {}
        }
    }

    /**
     * A value that formatDouble cannot format shows as empty text instead of null.
     */
    private fun Double.formatEndingValue() = NumberParser.formatDouble(this) ?: ""

    /**
     * The rounded end is captured once, so the success result reports exactly the number that was
     * sent. The request runs on the io scheduler, while loading is toggled on the main thread
     * before and after it.
     */
    private fun calculate() {
        disposable?.dispose()

        val value = end
        disposable = preferences.updateMachine(tripId, value, tripDate, false, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe({ forwardResult(it, value) }, ::forwardError)
    }

    /**
     * A false result is turned into an ApiException with UNKNOWN_ERROR, so both kinds of failure
     * reach onError the same way.
     */
    private fun forwardResult(ok: Boolean, value: Double) {
        if (ok) {
            showSuccess(value)
        } else {
            showError(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun forwardError(error: Throwable) = showError(error)

    private fun showSuccess(value: Double) = handleSuccess(value)

    /**
     * Pairs the unrounded start reading with the rounded end that was sent, and always posts to
     * unpluggedResult whatever the unplugged flag holds.
     */
    private fun handleSuccess(value: Double) {
        unpluggedResultEvent.setValue(OdometerCalibrationResult(get(startValue), value, tripType, unplugged))
    }

    private fun postLastTripResult() {
        tripResultEvent.setValue(OdometerCalibrationResult(get(startValue), get(endValue), tripType, unplugged))
    }

    /**
     * A missing reading becomes 0.0.
     */
    private fun get(value: Double?): Double {
        return value ?: 0.0
    }

    /**
     * Rounds to zero decimals through NumberRounding; a null result from it becomes 0.0.
     */
    private fun Double?.round() = NumberRounding.round(this, 0) ?: 0.0

    private fun showError(error: Throwable) {
        errorEvent.setValue(error)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
