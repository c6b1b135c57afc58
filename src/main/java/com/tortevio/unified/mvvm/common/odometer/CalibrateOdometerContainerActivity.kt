/*
 * Runs an odometer calibration flow as a chain of bottom sheets driven by
 * OdometerCalibrationViewModel. Sheet and fragment callbacks arrive through the implemented
 * listener interfaces and are passed unchanged to view model methods. The view model answers
 * through LiveData events, and each observer either swaps the single visible sheet or finishes the
 * activity through CalibrateOdometerNavigator. The flow input is read from the launching intent in
 * onCreate, after the observers are attached. bottomSheet holds whichever sheet is current, while
 * oemVerificationFragment keeps the verification fragment so it can be shown again later.
 */
package com.tortevio.unified.mvvm.common.odometer

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BottomSheetActivity
import app.calibration.CalibrateOdometerInitialInputDataContainer
import app.calibration.CalibrateOdometerNavigator
import app.calibration.OdometerAdjustmentTripInput
import app.calibration.OdometerCalibrationConfirmationInput
import app.calibration.OdometerCalibrationSuccessInput
import app.calibration.OdometerCalibrationViewModel
import app.calibration.OemOdometerVerification
import app.fleet2.CalibrationAction
import app.journal.viewmodel.ResultListener
import app.odometer.OdometerListener
import com.tortevio.unified.mvvm.common.odometer.oemodometerverification.OemOdometerVerificationFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import map2.MapController
import odometer.OdometerCalibrationListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import odometer2.OdometerListener as OdometerSheetListener
import trips3.TripCalculatorCallbacks

class CalibrateOdometerContainerActivity : BottomSheetActivity(), MapController,
    TripCalculatorCallbacks, ResultListener, OdometerListener, OdometerCalibrationListener,
    OdometerSheetListener {

    /**
     * Obtained through Koin's viewModel delegate, so it is created lazily on first access and
     * scoped to this activity, surviving configuration changes.
     */
    private val viewModel: OdometerCalibrationViewModel by viewModel()

    /**
     * The sheet currently shown. Every handler that opens a sheet dismisses this one first, so
     * this activity keeps at most one of its sheets open.
     */
    private var bottomSheet: BottomSheetDialogFragment? = null
    /**
     * Set only in handleMachineId and read in handleVerificationDone, which reuses this instance
     * instead of building a new fragment.
     */
    private var oemVerificationFragment: OemOdometerVerificationFragment? = null

    /**
     * Set to true in onCreate; while it stays true, each onResume asks the view model to run
     * onSaveClicked.
     */
    private var shouldRefreshOnResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        shouldRefreshOnResume = true

        // Observers are registered before applyInputData, so any event that call raises already
        // has a handler.
        observeViewModel()

        // CalibrateOdometerNavigator decodes the flow input from the launching intent, and the
        // view model receives it as a whole.
        val inputDataContainer = CalibrateOdometerNavigator.readFlowInput(intent)
        viewModel.applyInputData(inputDataContainer)
    }

    override fun onResume() {
        super.onResume()

        // This runs on the first resume after onCreate as well as on every later return to the
        // foreground while the flag is set.
        if (shouldRefreshOnResume) {
            viewModel.onSaveClicked()
        }
    }

    private fun observeViewModel() {
        // Each observer is bound to this activity's lifecycle, so handlers run only while it is at
        // least started and are removed when it is destroyed.
        viewModel.initialInputEvent.observe(this, ::handleInputDataContainer)

        viewModel.calibrationOptionEvent.observe(this, ::handleInputDataContainerE)

        viewModel.calibrationInputEvent.observe(this, ::handleInputDataContainerB)
        viewModel.adjustmentResultEvent.observe(this, ::handleInputDataContainerB0)

        // Events typed Void? carry no payload; their handlers only react to the event firing.
        viewModel.resetEvent.observe(this, ::handleSheetEvent)
        viewModel.machineIdEvent.observe(this, ::handleMachineId)
        viewModel.finishEvent.observe(this, ::handleVerificationDone)

        viewModel.oemVerificationDataEvent.observe(this, ::handleOemVerificationDataContainer)
        viewModel.firstWarningEvent.observe(this, ::handleOemVerificationPrompt)
        viewModel.secondWarningEvent.observe(this, ::handleCalibrationPrompt)
        viewModel.thirdWarningEvent.observe(this, ::handleCalibrationPromptF)
        viewModel.dismissEvent.observe(this, ::handleNoticePrompt)

        // These three events end the activity instead of swapping sheets.
        viewModel.equalOdometerEvent.observe(this, ::handleOdometerCapturedG)
        viewModel.differentOdometerEvent.observe(this, ::handleOdometerCapturedF)
        viewModel.invalidInputEvent.observe(this, ::handleDoneEvent)
    }

    private fun handleInputDataContainer(
        inputDataContainer: CalibrateOdometerInitialInputDataContainer
    ) {
        // Dismissing first keeps the replaced sheet from staying on screen beneath the new one.
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newCalibrateOdometerSheet(
            this, this, inputDataContainer
        )
    }

    private fun handleInputDataContainerE(inputDataContainer: OdometerCalibrationConfirmationInput) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newConfirmationSheet(
            this,
            this,
            inputDataContainer
        )
    }

    private fun handleInputDataContainerB(inputDataContainer: OdometerAdjustmentTripInput) {
        bottomSheet?.dismiss()
        bottomSheet =
            CalibrateOdometerNavigator.newAdjustmentTripSheet(this, this, inputDataContainer)
    }

    private fun handleInputDataContainerB0(inputDataContainer: OdometerCalibrationSuccessInput) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newCalibrateOdometerSuccessSheet(
            this,
            this,
            inputDataContainer
        )
    }

    /**
     * The OEM prompt sheets take lambdas instead of a listener: the primary action finishes
     * calibration and the secondary cancels OEM verification in the view model.
     */
    private fun handleCalibrationPrompt(unused: Void?) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newOemOngoingSheet(
            this,
            onPrimary = { viewModel.onCalibrationFinished() },
            onSecondary = { viewModel.onOemVerificationCancelled() }
        )
    }

    private fun handleCalibrationPromptF(unused: Void?) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newOemTwiceIncorrectReasonsSheet(
            this,
            onPrimary = { viewModel.onCalibrationFinished() },
            onSecondary = { viewModel.onOemVerificationCancelled() }
        )
    }

    /**
     * Only a primary action is given here, and it asks the view model to recheck the odometer.
     */
    private fun handleNoticePrompt(unused: Void?) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newOemRestoreFeatureSheet(
            this,
            onPrimary = { viewModel.onOdometerRecheck() }
        )
    }

    private fun handleOemVerificationPrompt(unused: Void?) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newOemIncorrectReasonsSheet(
            this,
            onPrimary = { viewModel.onCalibrationFinished() },
            onSecondary = { viewModel.onOemVerificationCancelled() }
        )
    }

    private fun handleOemVerificationDataContainer(
        oemOdometerVerificationDataContainer: OemOdometerVerification
    ) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newOemVerificationFinalSheet(
            this, this, oemOdometerVerificationDataContainer
        )
    }

    /**
     * The two odometer events end the flow with different navigator results: equalOdometerEvent
     * uses finishWithOemVerifiedOdometer, differentOdometerEvent uses finishWithUpdatedOdometer.
     */
    private fun handleOdometerCapturedG(odometer: Double) {
        CalibrateOdometerNavigator.finishWithOemVerifiedOdometer(this, odometer)
    }

    private fun handleOdometerCapturedF(odometer: Double) {
        CalibrateOdometerNavigator.finishWithUpdatedOdometer(this, odometer)
    }

    /**
     * invalidInputEvent ends the flow through finishWithCancel without dismissing bottomSheet
     * first.
     */
    private fun handleDoneEvent(unused: Void?) {
        CalibrateOdometerNavigator.finishWithCancel(this)
    }

    /**
     * resetEvent opens the initial OEM sheet. Its primary action calls publishMachineId, and the
     * machineIdEvent observed above is what opens the verification fragment.
     */
    private fun handleSheetEvent(unused: Void?) {
        bottomSheet?.dismiss()
        bottomSheet = CalibrateOdometerNavigator.newOemInitialSheet(
            this,
            onPrimary = { viewModel.publishMachineId() },
            onSecondary = { viewModel.onOemVerificationCancelled() }
        )
    }

    /**
     * The fragment is kept in two fields: bottomSheet so the next handler dismisses it, and
     * oemVerificationFragment so handleVerificationDone can show it again.
     */
    private fun handleMachineId(machineId: Int) {
        bottomSheet?.dismiss()
        val fragment = CalibrateOdometerNavigator.newOemVerificationFragment(
            this, this, machineId
        )
        oemVerificationFragment = fragment
        bottomSheet = fragment
    }

    // Shows the already created verification fragment again and refreshes it
    private fun handleVerificationDone(unused: Void?) {
        bottomSheet?.dismiss()
        val fragment = oemVerificationFragment
        // If machineIdEvent never fired, the field is null: the current sheet is still dismissed
        // and nothing replaces it.
        if (fragment != null) {
            bottomSheet = CalibrateOdometerNavigator.showExistingOemVerificationSheet(this, fragment)
            fragment.refresh()
        }
    }

    private fun sendOemVerificationBroadcast() {
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process; the action string is its only content, with no extras.
        val intent = Intent("CalibrateOdometerDidRequireOemVerification")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * The broadcast goes out before the view model enables OEM verification.
     */
    override fun reset() {
        sendOemVerificationBroadcast()
        viewModel.enableOemVerification()
    }

    /**
     * From here on the listener overrides hold no logic: each passes its arguments unchanged to
     * one view model method, which decides the next event.
     */
    override fun addMarker(
        currentOdometer: Double,
        newOdometer: Double,
        odometerCalibrationOption: CalibrationAction,
        isOngoingTrip: Boolean
    ) {
        viewModel.postCalibrationOptionChoice(
            currentOdometer, newOdometer, odometerCalibrationOption, isOngoingTrip
        )
    }

    override fun onOdometerAdjust(odometer: Double) {
        viewModel.onOdometerConfirmed(odometer)
    }

    /**
     * This makes the same call as onApply, so both entry points submit identical calibration
     * input.
     */
    override fun moveCamera(currentOdometer: Double, newOdometer: Double, isOngoingTrip: Boolean) {
        viewModel.postCalibrationInput(currentOdometer, newOdometer, isOngoingTrip)
    }

    override fun onOdometerSet(newOdometer: Double) {
        viewModel.onCalibrationDismissed(newOdometer)
    }

    /**
     * onConfirmed and onDismissed both map to onContinueClicked.
     */
    override fun onConfirmed() {
        viewModel.onContinueClicked()
    }

    override fun onCancel() {
        viewModel.onOemVerificationCancelled()
    }

    /**
     * onCancel2, onCancel3, onReset, onFinish, refresh and clear all route to
     * checkOdometerDifference, so the view model alone decides which outcome follows.
     */
    override fun onCancel2() {
        viewModel.checkOdometerDifference()
    }

    override fun onSubmit(
        currentOdometer: Double,
        newOdometer: Double,
        odometerCalibrationOption: CalibrationAction,
        isOngoingTrip: Boolean
    ) {
        viewModel.postCalibrationResult(
            currentOdometer,
            newOdometer,
            odometerCalibrationOption,
            isOngoingTrip
        )
    }

    /**
     * Not an interface override; it is a public method that behaves the same as onCancel2.
     */
    fun onCancel3() {
        viewModel.checkOdometerDifference()
    }

    /**
     * The three OemOdometerVerification callbacks go to different view model methods: onReset
     * posts the data as input, onSuccess hands it to handleOemVerificationData, and onFailure
     * posts it as verification data.
     */
    override fun onReset(oemOdometerVerificationDataContainer: OemOdometerVerification) {
        viewModel.postOemVerificationInput(oemOdometerVerificationDataContainer)
    }

    override fun onSuccess(oemOdometerVerificationDataContainer: OemOdometerVerification) {
        viewModel.handleOemVerificationData(oemOdometerVerificationDataContainer)
    }

    override fun onFailure(oemOdometerVerificationDataContainer: OemOdometerVerification) {
        viewModel.postVerificationData(oemOdometerVerificationDataContainer)
    }

    override fun onDismissed() {
        viewModel.onContinueClicked()
    }

    override fun onReset() {
        viewModel.checkOdometerDifference()
    }

    /**
     * Passes only the current reading to onOdometerEntered.
     */
    override fun setZoom(currentOdometer: Double) {
        viewModel.onOdometerEntered(currentOdometer)
    }

    override fun onApply(
        currentOdometer: Double,
        newOdometer: Double,
        isOngoingTrip: Boolean
    ) {
        viewModel.postCalibrationInput(currentOdometer, newOdometer, isOngoingTrip)
    }

    /**
     * Forwards the new reading with the machine id and trip flag to postAdjustmentTrip.
     */
    override fun onResult(newOdometer: Double, machineId: Int, isOngoingTrip: Boolean) {
        viewModel.postAdjustmentTrip(newOdometer, machineId, isOngoingTrip)
    }

    override fun onFinish() {
        viewModel.checkOdometerDifference()
    }

    override fun refresh() {
        viewModel.checkOdometerDifference()
    }

    override fun clear() {
        viewModel.checkOdometerDifference()
    }
}
