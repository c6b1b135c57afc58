/*
 * Keeps the machine, date, entered and predefined odometer values and OEM verification progress in
 * private fields, and reports each outcome by setting one of many SingleLiveEvent values rather
 * than returning results. Until applyInputData runs, machineId is -1, date is null and OEM mode is
 * off. Entry, confirmation, recheck and cancel actions funnel into checkOdometerDifference, which
 * fires the equal, different or invalid event. In OEM mode, continue and entry re-emit the stored
 * verification data instead. The post methods copy caller values into state and wrap them, with
 * the stored machine id and date, in containers for the next step.
 */
package app.calibration

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsApi
import app.fleet2.CalibrationAction
import app.machines3.OdometerAdjustmentStatus
import app.util.SingleLiveEvent
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * ViewModel for the odometer calibration flow.
 * Manages state and business logic for odometer entry, verification (OEM), and calibration decisions.
 */
class OdometerCalibrationViewModel : ViewModel(), KoinComponent {

    /**
     * Resolved lazily through Koin on first use; only onOemVerificationCancelled logs to it.
     */
    private val analyticsTracker: AnalyticsApi by inject()

    /**
     * Both odometer values start null, so checkOdometerDifference reports invalid input until they
     * are set.
     */
    private var predefinedOdometer: Double? = null
    private var enteredOdometer: Double? = null
    /**
     * Copied into every input container built here, so containers carry -1 until applyInputData
     * supplies an id.
     */
    private var machineId: Int = -1
    private var date: Date? = null
    private var isOemVerification = false
    /**
     * Needed, along with both values being non-null, before a comparison happens; entry and result
     * posts set it and nothing here clears it.
     */
    private var hasOdometerInput = false
    /**
     * Counts handleOemVerificationData calls since the last resetState and decides which warning
     * is shown.
     */
    private var oemVerificationAttempts = 0
    /**
     * Set by postOemVerificationInput; while null, continue and entry in OEM mode emit nothing.
     */
    private var oemVerificationData: OemOdometerVerification? = null

    val initialInputEvent = SingleLiveEvent<CalibrateOdometerInitialInputDataContainer>()
    val calibrationOptionEvent = SingleLiveEvent<OdometerCalibrationConfirmationInput>()
    val calibrationInputEvent = SingleLiveEvent<OdometerAdjustmentTripInput>()
    val adjustmentResultEvent = SingleLiveEvent<OdometerCalibrationSuccessInput>()
    val resetEvent = SingleLiveEvent<Void?>()
    val machineIdEvent = SingleLiveEvent<Int>()
    val finishEvent = SingleLiveEvent<Void?>()
    val oemVerificationDataEvent = SingleLiveEvent<OemOdometerVerification>()
    val dismissEvent = SingleLiveEvent<Void?>()
    val firstWarningEvent = SingleLiveEvent<Void?>()
    val secondWarningEvent = SingleLiveEvent<Void?>()
    val thirdWarningEvent = SingleLiveEvent<Void?>()

    fun onContinueClicked() {
        if (isOemVerification) {
            oemVerificationData?.let { oemVerificationDataEvent.value = it }
        } else {
            checkOdometerDifference()
        }
    }

    // The passed value is not used; the stored odometer values are checked instead.
    fun onOdometerConfirmed(currentOdometerValue: Double) {
        checkOdometerDifference()
    }

    fun onCalibrationDismissed(currentOdometerValue: Double) {
        dismissEvent.clearValue()
    }

    fun onSaveClicked() {
        if (isOemVerification) {
            // In OEM mode, save only clears verification progress and fires resetEvent.
            resetState()
        } else {
            // Outside OEM mode, emits the current machine and date with no predefined odometer.
            initialInputEvent.value = CalibrateOdometerInitialInputDataContainer(machineId, date, null)
        }
    }

    fun onOdometerEntered(newOdometer: Double) {
        enteredOdometer = newOdometer
        // Both fields get the same value, so a following comparison reports them equal, e.g.
        // entering 1200.0 fires equalOdometerEvent with 1200.0.
        predefinedOdometer = newOdometer
        hasOdometerInput = true

        if (isOemVerification) {
            oemVerificationData?.let { oemVerificationDataEvent.value = it }
        } else {
            checkOdometerDifference()
        }
    }

    /**
     * Reports adjustmentTripCreated with the caller's trip count; predefinedOdometer is left
     * unchanged.
     */
    fun postAdjustmentTrip(enteredOdometer: Double, calibratedTripsCount: Int, isOngoingTrip: Boolean) {
        this.enteredOdometer = enteredOdometer
        hasOdometerInput = true
        adjustmentResultEvent.value = OdometerCalibrationSuccessInput(
            enteredOdometer,
            OdometerAdjustmentStatus.adjustmentTripCreated,
            calibratedTripsCount,
            date,
            isOngoingTrip
        )
    }

    fun postCalibrationResult(
        predefinedOdometer: Double,
        enteredOdometer: Double,
        odometerCalibrationOption: CalibrationAction,
        isOngoingTrip: Boolean
    ) {
        this.predefinedOdometer = predefinedOdometer
        this.enteredOdometer = enteredOdometer
        hasOdometerInput = true

        // Only the two register-update actions give odometerRegisterUpdated; every other action,
        // forbidden and unspecified ones included, maps to odometerDifferenceSpread. With no else
        // branch, every CalibrationAction needs a branch here.
        val adjustmentStatus = when (odometerCalibrationOption) {
            CalibrationAction.updateRegister, CalibrationAction.updateRegisterNoTrips ->
                OdometerAdjustmentStatus.odometerRegisterUpdated
            CalibrationAction.calibrateExistingTrips -> OdometerAdjustmentStatus.odometerDifferenceSpread
            CalibrationAction.createAdjustmentTrip, CalibrationAction.createAdjustmentTripOptionalByUnplugged ->
                OdometerAdjustmentStatus.odometerDifferenceSpread
            CalibrationAction.unspecified, CalibrationAction.forbidden, CalibrationAction.forbiddenAtApprovedPeriod,
            CalibrationAction.forbiddenBeforePreviousCalibration -> OdometerAdjustmentStatus.odometerDifferenceSpread
        }

        // The trip count is null here, unlike in postAdjustmentTrip.
        adjustmentResultEvent.value = OdometerCalibrationSuccessInput(
            enteredOdometer,
            adjustmentStatus,
            null,
            date,
            isOngoingTrip
        )
    }

    /**
     * Emits the data directly, without storing it or counting an attempt.
     */
    fun postVerificationData(oemOdometerVerificationDataContainer: OemOdometerVerification) {
        oemVerificationDataEvent.value = oemOdometerVerificationDataContainer
    }

    fun postOemVerificationInput(oemOdometerVerificationDataContainer: OemOdometerVerification) {
        oemVerificationData = oemOdometerVerificationDataContainer
        // The OEM odometer becomes the predefined odometer of the initial input.
        initialInputEvent.value = CalibrateOdometerInitialInputDataContainer(
            machineId,
            date,
            oemOdometerVerificationDataContainer.oemOdometer
        )
    }

    fun handleOemVerificationData(oemOdometerVerificationDataContainer: OemOdometerVerification) {
        // Incremented before the checks, so the first call sees 1.
        oemVerificationAttempts++

        val speed = oemOdometerVerificationDataContainer.speed
        // Moving means isOngoingTrip is exactly true and speed is positive. Moving on attempt 1
        // gives the second warning and on later attempts the third. Not moving, attempt 1 gives
        // the first warning and later attempts emit the data.
        if (oemOdometerVerificationDataContainer.isOngoingTrip == true && speed != null && speed > 0) {
            showVerificationWarning(true)
        } else if (oemVerificationAttempts == 1) {
            showVerificationWarning(false)
        } else {
            oemVerificationDataEvent.value = oemOdometerVerificationDataContainer
        }
    }

    fun postCalibrationOptionChoice(
        predefinedOdometer: Double,
        enteredOdometer: Double,
        odometerCalibrationOption: CalibrationAction,
        isOngoingTrip: Boolean
    ) {
        this.predefinedOdometer = predefinedOdometer
        this.enteredOdometer = enteredOdometer
        // Unlike the result posts, this does not set hasOdometerInput.
        calibrationOptionEvent.value = OdometerCalibrationConfirmationInput(
            machineId,
            predefinedOdometer,
            enteredOdometer,
            date,
            odometerCalibrationOption,
            isOngoingTrip
        )
    }

    fun postCalibrationInput(predefinedOdometer: Double, enteredOdometer: Double, ignoreOngoingTrips: Boolean) {
        this.predefinedOdometer = predefinedOdometer
        this.enteredOdometer = enteredOdometer
        // Also leaves hasOdometerInput unchanged; ignoreOngoingTrips is passed through as given.
        calibrationInputEvent.value = OdometerAdjustmentTripInput(
            machineId,
            predefinedOdometer,
            enteredOdometer,
            ignoreOngoingTrips
        )
    }

    fun enableOemVerification() {
        isOemVerification = true
        // Turning OEM mode on also discards earlier verification data and the attempt count.
        resetState()
    }

    fun onOemVerificationCancelled() {
        analyticsTracker.logEvent("OemOdometerVerificationCancelled", null)
        // Falls back to the plain comparison; isOemVerification stays true, so later continue or
        // entry still take the OEM path.
        checkOdometerDifference()
    }

    fun checkOdometerDifference() {
        val entered = enteredOdometer
        val predefined = predefinedOdometer

        // Example: entered 1200.0 with predefined 1150.0 fires differentOdometerEvent with 1200.0.
        // The comparison is exact Double equality, so 1200.0 and 1200.0001 count as different.
        if (entered == null || predefined == null || !hasOdometerInput) {
            invalidInputEvent.clearValue()
        } else if (predefined != entered) {
            differentOdometerEvent.value = entered
        } else {
            equalOdometerEvent.value = entered
        }
    }

    fun onOdometerRecheck() {
        checkOdometerDifference()
    }

    fun publishMachineId() {
        // Emits -1 if applyInputData has not set an id.
        machineIdEvent.value = machineId
    }

    fun onCalibrationFinished() {
        finishEvent.clearValue()
    }

    private fun showVerificationWarning(isOngoingTrip: Boolean) {
        if (isOngoingTrip) {
            // Reached only for moving trips; attempts is at least 1 here because
            // handleOemVerificationData increments first.
            if (oemVerificationAttempts > 1) {
                thirdWarningEvent.clearValue()
            } else {
                secondWarningEvent.clearValue()
            }
        } else {
            firstWarningEvent.clearValue()
        }
    }

    /**
     * Leaves the odometer values, hasOdometerInput and isOemVerification as they are.
     */
    private fun resetState() {
        oemVerificationData = null
        oemVerificationAttempts = 0
        resetEvent.clearValue()
    }

    /**
     * A null container sets date to null, machineId to -1 and OEM mode off; odometer values and
     * verification progress are untouched.
     */
    fun applyInputData(inputData: CalibrateOdometerFlowInputDataContainer?) {
        date = inputData?.date
        machineId = inputData?.machineId ?: -1
        isOemVerification = inputData?.isOemVerification ?: false
    }

    /**
     * Declared after the methods but initialized during construction, so they exist before
     * checkOdometerDifference can fire them.
     */
    val equalOdometerEvent = SingleLiveEvent<Double>()
    val differentOdometerEvent = SingleLiveEvent<Double>()
    val invalidInputEvent = SingleLiveEvent<Void?>()
}
