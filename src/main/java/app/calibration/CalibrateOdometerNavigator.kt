/*
 * Builds and shows the bottom sheets of the odometer calibration and OEM odometer verification
 * flow, launches the container activity that hosts the flow, and closes that activity with a
 * result. Inputs cross screen boundaries as Gson JSON strings stored under private keys, so each
 * put helper has a matching read helper that the receiving screen calls on its arguments or
 * intent. Each sheet factory creates the fragment, attaches listeners and an argument bundle, then
 * shows it on the activity's support fragment manager and returns it. The caller launches with
 * REQUEST_CODE and compares the result code it gets back against the three code getters, then
 * reads the value with readNewOdometer.
 */
package app.calibration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import odometer.OdometerCalibrationListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.odometer.OdometerListener as OemOdometerVerificationFinalListener
import com.tortevio.unified.mvvm.common.odometer.CalibrateOdometerContainerActivity
import com.tortevio.unified.mvvm.common.odometer.calibrateodometer.CalibrateOdometerFragment
import com.tortevio.unified.mvvm.common.odometer.calibrateodometeradjustmenttrip.CalibrateOdometerAdjustmentTripFragment
import com.tortevio.unified.mvvm.common.odometer.calibrateodometerconfirmation.CalibrateOdometerConfirmationFragment
import com.tortevio.unified.mvvm.common.odometer.calibrateodometersuccess.CalibrateOdometerSuccessFragment
import com.tortevio.unified.mvvm.common.odometer.oemodometerverification.OemOdometerVerificationFragment
import com.tortevio.unified.mvvm.common.odometer.oemodometerverificationfinal.OemOdometerVerificationFinalFragment
import com.tortevio.unified.mvvm.common.tip.TipFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import app.i18n.normalize
import tipinput.TipInputDataContainer
import tipinput.TipInputMessageDataContainer
import map2.MapController
import app.journal.viewmodel.ResultListener
import trips3.TripCalculatorCallbacks
import odometer2.OdometerListener

/**
 * Has no instance members; everything lives in the companion object, so callers use it without
 * creating an instance.
 */
class CalibrateOdometerNavigator {
    companion object {
        /**
         * Bundle and intent keys. Each is written by one put helper and read by the read helper of
         * the same name, so renaming only one side makes the read return null (or 0 for the
         * machine id).
         */
        private const val EXTRA_CALIBRATE_ODOMETER_FLOW_INPUT_DATA_CONTAINER_KEY = "EXTRA_CALIBRATE_ODOMETER_FLOW_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_NEW_ODOMETER_KEY = "EXTRA_CALIBRATE_ODOMETER_NEW_ODOMETER_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_SUCCESS_INPUT_DATA_CONTAINER_KEY = "EXTRA_CALIBRATE_ODOMETER_SUCCESS_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_INITIAL_INPUT_DATA_CONTAINER_KEY = "EXTRA_CALIBRATE_ODOMETER_INITIAL_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_MACHINE_ID_KEY = "EXTRA_CALIBRATE_ODOMETER_MACHINE_ID_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_OEM_ODOMETER_VERIFICATION_DATA_CONTAINER_KEY =
            "EXTRA_CALIBRATE_ODOMETER_OEM_ODOMETER_VERIFICATION_DATA_CONTAINER_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_CONFIRMATION_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_CALIBRATE_ODOMETER_CONFIRMATION_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_CALIBRATE_ODOMETER_ADJUSTMENT_TRIP_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_CALIBRATE_ODOMETER_ADJUSTMENT_TRIP_INPUT_DATA_CONTAINER_KEY"
        /**
         * Request code passed to startActivityForResult in launchCalibrateOdometer; callers match
         * it through getRequestCode.
         */
        private const val REQUEST_CODE = 3_000
        /**
         * Custom result codes set by the finish helpers. They differ from Activity.RESULT_OK (-1)
         * and RESULT_CANCELED (0), so an explicit cancel (5_002) can be told apart from the
         * activity being closed without any setResult, which yields RESULT_CANCELED.
         */
        private const val OEM_VERIFIED_RESULT_CODE = 5_000
        private const val UPDATED_RESULT_CODE = 5_001
        private const val CANCELLED_RESULT_CODE = 5_002

        /**
         * Shows the first calibration sheet. apply configures the fragment before also shows it,
         * so callbacks and arguments are in place before the fragment manager attaches it. The
         * input is stored through the public putInitialInput and read back with readInitialInput.
         */
        fun newCalibrateOdometerSheet(
            activity: FragmentActivity,
            mapController: MapController?,
            inputDataContainer: CalibrateOdometerInitialInputDataContainer,
        ): BottomSheetDialogFragment =
            CalibrateOdometerFragment().apply {
                setCallbacks(mapController)
                arguments = Bundle().apply { putInitialInput(this, inputDataContainer) }
            }.also {
                // The tag names this instance in the fragment manager so it can be looked up by
                // that string.
                it.show(activity.supportFragmentManager, "CalibrateOdometerInitialViewBottomSheet")
            }

        /**
         * Shows the success sheet with an odometer2 OdometerListener; the input is serialized to
         * JSON under the success key for readSuccessInput.
         */
        fun newCalibrateOdometerSuccessSheet(
            activity: FragmentActivity,
            listener: OdometerListener?,
            inputDataContainer: OdometerCalibrationSuccessInput,
        ): BottomSheetDialogFragment =
            CalibrateOdometerSuccessFragment().apply {
                this.listener = listener
                arguments = Bundle().apply { putSuccessInput(inputDataContainer) }
            }.also {
                it.show(activity.supportFragmentManager, "CalibrateOdometerSuccessViewBottomSheet")
            }

        /**
         * Unlike the other factories it returns the concrete OemOdometerVerificationFragment type,
         * so callers can reach its own members.
         */
        fun newOemVerificationFragment(
            activity: FragmentActivity,
            listener: OdometerCalibrationListener?,
            machineId: Int,
        ): OemOdometerVerificationFragment =
            OemOdometerVerificationFragment().apply {
                callback = listener
                // The machine id is stored as a plain Int, not JSON, and read back with
                // readMachineId.
                arguments = Bundle().apply { putMachineId(machineId) }
            }.also {
                it.show(activity.supportFragmentManager, "OemOdometerVerificationViewBottomSheet")
            }

        /**
         * Shows the final OEM verification sheet. Its listener type is the app.odometer
         * OdometerListener imported under an alias, distinct from the odometer2 OdometerListener
         * taken by the success sheet.
         */
        fun newOemVerificationFinalSheet(
            activity: FragmentActivity,
            listener: OemOdometerVerificationFinalListener?,
            oemOdometerVerificationDataContainer: OemOdometerVerification,
        ): BottomSheetDialogFragment =
            OemOdometerVerificationFinalFragment().apply {
                setListener(listener)
                arguments =
                    Bundle().apply {
                        putOemVerificationInput(
                            oemOdometerVerificationDataContainer,
                        )
                    }
            }.also {
                it.show(activity.supportFragmentManager, "OemOdometerVerificationViewBottomSheet")
            }

        /**
         * Builds the introductory OEM verification tip from localized strings looked up through
         * normalize. TipFragment receives three callbacks: the first runs onPrimary, the second
         * and third both run onSecondary, so those two slots behave the same. Null handlers are
         * tolerated because each is called with ?.invoke().
         */
        fun newOemInitialSheet(
            activity: FragmentActivity,
            onPrimary: (() -> Unit)?,
            onSecondary: (() -> Unit)?,
        ): BottomSheetDialogFragment =
            TipFragment(
                TipInputDataContainer(
                        normalize("oem_odometer_verification_initial_title"),
                        TipInputMessageDataContainer(
                                normalize("oem_odometer_verification_initial_message"),
                                emptyList(),
                            ),
                        null,
                        normalize("oem_odometer_verification_initial_continue"),
                        normalize("do_it_later"),
                    ),
                { onPrimary?.invoke() },
                { onSecondary?.invoke() },
                { onSecondary?.invoke() },
            ).also {
                // Shown under its own tag, distinct from the tags of the incorrect-reasons sheets.
                it.show(activity.supportFragmentManager, "OemOdometerVerificationInitialView")
            }

        /**
         * Same layout and callback wiring as newOemInitialSheet, with the incorrect-reasons title,
         * message and wait button text; "do_it_later" stays the secondary label.
         */
        fun newOemIncorrectReasonsSheet(
            activity: FragmentActivity,
            onPrimary: (() -> Unit)?,
            onSecondary: (() -> Unit)?,
        ): BottomSheetDialogFragment =
            TipFragment(
                TipInputDataContainer(
                        normalize("oem_odometer_verification_incorrect_reasons_description_title"),
                        TipInputMessageDataContainer(
                                normalize("oem_odometer_verification_incorrect_reasons_description_message"),
                                emptyList(),
                            ),
                        null,
                        normalize("oem_odometer_verification_incorrect_reasons_description_wait_button"),
                        normalize("do_it_later"),
                    ),
                { onPrimary?.invoke() },
                { onSecondary?.invoke() },
                { onSecondary?.invoke() },
            ).also {
                it.show(
                    activity.supportFragmentManager,
                    "OemOdometerVerificationIncorrectReasonsDescriptionView",
                )
            }

        /**
         * Shares its title key with newOemIncorrectReasonsSheet; only the message and primary
         * button keys differ, both using the ongoing variants.
         */
        fun newOemOngoingSheet(
            activity: FragmentActivity,
            onPrimary: (() -> Unit)?,
            onSecondary: (() -> Unit)?,
        ): BottomSheetDialogFragment =
            TipFragment(
                TipInputDataContainer(
                        normalize("oem_odometer_verification_incorrect_reasons_description_title"),
                        TipInputMessageDataContainer(
                                normalize("oem_odometer_verification_incorrect_reasons_description_ongoing_message"),
                                emptyList(),
                            ),
                        null,
                        normalize("oem_odometer_verification_incorrect_reasons_description_ongoing_wait_button"),
                        normalize("do_it_later"),
                    ),
                { onPrimary?.invoke() },
                { onSecondary?.invoke() },
                { onSecondary?.invoke() },
            ).also {
                it.show(
                    activity.supportFragmentManager,
                    "OemOdometerVerificationIncorrectReasonsDescriptionOngoingView",
                )
            }

        /**
         * Third variant of the incorrect-reasons tip, using the ongoing_twice message and button
         * keys. The navigator keeps no count of attempts, so the caller chooses which of the three
         * variants to show.
         */
        fun newOemTwiceIncorrectReasonsSheet(
            activity: FragmentActivity,
            onPrimary: (() -> Unit)?,
            onSecondary: (() -> Unit)?,
        ): BottomSheetDialogFragment =
            TipFragment(
                TipInputDataContainer(
                        normalize("oem_odometer_verification_incorrect_reasons_description_title"),
                        TipInputMessageDataContainer(
                                normalize("oem_odometer_verification_incorrect_reasons_description_ongoing_twice_message"),
                                emptyList(),
                            ),
                        null,
                        normalize("oem_odometer_verification_incorrect_reasons_description_ongoing_twice_wait_button"),
                        normalize("do_it_later"),
                    ),
                { onPrimary?.invoke() },
                { onSecondary?.invoke() },
                { onSecondary?.invoke() },
            ).also {
                it.show(
                    activity.supportFragmentManager,
                    "OemOdometerVerificationIncorrectReasonsDescriptionOngoingTwiceView",
                )
            }

        /**
         * Single-button information tip: the secondary label and the second callback slot are
         * null, and the third slot runs onPrimary, so every action it wires leads to the same
         * handler.
         */
        fun newOemRestoreFeatureSheet(
            activity: FragmentActivity,
            onPrimary: (() -> Unit)?,
        ): BottomSheetDialogFragment =
            TipFragment(
                TipInputDataContainer(
                        normalize("information"),
                        TipInputMessageDataContainer(
                                normalize("oem_odometer_verification_restore_feature_message"),
                                emptyList(),
                            ),
                        null,
                        normalize("alert_dialog_ok"),
                        null,
                    ),
                { onPrimary?.invoke() },
                null,
                { onPrimary?.invoke() },
            ).also {
                it.show(
                    activity.supportFragmentManager,
                    "OemOdometerVerificationIncorrectReasonsDescriptionOngoingTwiceView",
                )
            }

        /**
         * Shows a sheet instance the caller already holds instead of building a new one. Showing a
         * fragment that is already added to the manager makes the fragment manager throw, so the
         * instance passed must not be showing at the time.
         */
        fun showExistingOemVerificationSheet(
            activity: FragmentActivity,
            fragment: BottomSheetDialogFragment,
        ): BottomSheetDialogFragment =
            fragment.also {
                it.show(
                    activity.supportFragmentManager,
                    "ExistingOemOdometerVerificationViewBottomSheet",
                )
            }

        /**
         * Shows the confirmation sheet with TripCalculatorCallbacks; the input goes under the
         * confirmation key for readConfirmationInput.
         */
        fun newConfirmationSheet(
            activity: FragmentActivity,
            listener: TripCalculatorCallbacks?,
            inputDataContainer: OdometerCalibrationConfirmationInput,
        ): BottomSheetDialogFragment =
            CalibrateOdometerConfirmationFragment().apply {
                callbacks = listener
                arguments = Bundle().apply { putConfirmationInput(inputDataContainer) }
            }.also {
                it.show(activity.supportFragmentManager, "CalibrateOdometerConfirmationViewBottomSheet")
            }

        /**
         * Shows the adjustment-trip sheet with a ResultListener; the input goes under the
         * adjustment-trip key for readAdjustmentTripInput.
         */
        fun newAdjustmentTripSheet(
            activity: FragmentActivity,
            listener: ResultListener?,
            inputDataContainer: OdometerAdjustmentTripInput,
        ): BottomSheetDialogFragment =
            CalibrateOdometerAdjustmentTripFragment().apply {
                setListener(listener)
                arguments = Bundle().apply { putAdjustmentTripInput(inputDataContainer) }
            }.also {
                it.show(activity.supportFragmentManager, "CalibrateOdometerAdjustmentTripViewBottomSheet")
            }

        /**
         * Starts CalibrateOdometerContainerActivity for a result, carrying the flow input as a
         * JSON string extra that the started activity reads with readFlowInput.
         */
        fun launchCalibrateOdometer(
            activity: Activity,
            fragment: Fragment,
            inputDataContainer: CalibrateOdometerFlowInputDataContainer,
        ) {
            val intent = Intent(activity, CalibrateOdometerContainerActivity::class.java)
            intent.putFlowInput(inputDataContainer)
            // Started through the fragment, so the result is delivered to that fragment's
            // onActivityResult with REQUEST_CODE.
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }

        /**
         * Ends the flow with UPDATED_RESULT_CODE and the new odometer value in the result intent;
         * a null activity makes this do nothing.
         */
        fun finishWithUpdatedOdometer(
            activity: Activity?,
            newOdometer: Double,
        ) {
            activity.finishActivity(UPDATED_RESULT_CODE, newOdometer)
        }

        /**
         * Same as finishWithUpdatedOdometer but with OEM_VERIFIED_RESULT_CODE, so the caller can
         * tell a verified value from an updated one by the code alone.
         */
        fun finishWithOemVerifiedOdometer(
            activity: Activity?,
            newOdometer: Double,
        ) {
            activity.finishActivity(OEM_VERIFIED_RESULT_CODE, newOdometer)
        }

        /**
         * Passes null, so no odometer extra is written; calling readNewOdometer on this result
         * gives 0.0, so the result code has to be checked first.
         */
        fun finishWithCancel(activity: Activity?) {
            activity.finishActivity(CANCELLED_RESULT_CODE, newOdometer = null)
        }

        /**
         * These getters expose the private codes so callers can compare them in onActivityResult
         * without repeating the numbers.
         */
        fun getUpdatedResultCode(): Int = UPDATED_RESULT_CODE

        fun getOemVerifiedResultCode(): Int = OEM_VERIFIED_RESULT_CODE

        fun getCancelledResultCode(): Int = CANCELLED_RESULT_CODE

        fun getRequestCode(): Int = REQUEST_CODE

        /**
         * Reverses putFlowInput: a null intent or an absent extra gives null; otherwise Gson
         * parses the JSON string into the container class.
         */
        fun readFlowInput(intent: Intent?): CalibrateOdometerFlowInputDataContainer? =
            intent
                ?.getStringExtra(EXTRA_CALIBRATE_ODOMETER_FLOW_INPUT_DATA_CONTAINER_KEY)
                ?.let { Gson().fromJson(it, CalibrateOdometerFlowInputDataContainer::class.java) }

        /**
         * The bundle readers share one pattern: each returns null when the bundle is null or the
         * key is missing, and otherwise Gson rebuilds the object from the stored JSON.
         */
        fun readInitialInput(bundle: Bundle?): CalibrateOdometerInitialInputDataContainer? =
            bundle
                ?.getString(EXTRA_CALIBRATE_ODOMETER_INITIAL_INPUT_DATA_CONTAINER_KEY)
                ?.let { Gson().fromJson(it, CalibrateOdometerInitialInputDataContainer::class.java) }

        fun readSuccessInput(bundle: Bundle?): OdometerCalibrationSuccessInput? =
            bundle
                ?.getString(EXTRA_CALIBRATE_ODOMETER_SUCCESS_INPUT_DATA_CONTAINER_KEY)
                ?.let { Gson().fromJson(it, OdometerCalibrationSuccessInput::class.java) }

        /**
         * Bundle.getInt returns 0 when the key is absent, so this gives null only for a null
         * bundle; a missing machine id reads as 0.
         */
        fun readMachineId(bundle: Bundle?): Int? = bundle?.getInt(EXTRA_CALIBRATE_ODOMETER_MACHINE_ID_KEY)

        fun readOemVerificationInput(bundle: Bundle?): OemOdometerVerification? =
            bundle
                ?.getString(EXTRA_CALIBRATE_ODOMETER_OEM_ODOMETER_VERIFICATION_DATA_CONTAINER_KEY)
                ?.let { Gson().fromJson(it, OemOdometerVerification::class.java) }

        fun readConfirmationInput(bundle: Bundle?): OdometerCalibrationConfirmationInput? =
            bundle
                ?.getString(EXTRA_CALIBRATE_ODOMETER_CONFIRMATION_INPUT_DATA_CONTAINER_KEY)
                ?.let { Gson().fromJson(it, OdometerCalibrationConfirmationInput::class.java) }

        fun readAdjustmentTripInput(bundle: Bundle?): OdometerAdjustmentTripInput? =
            bundle
                ?.getString(EXTRA_CALIBRATE_ODOMETER_ADJUSTMENT_TRIP_INPUT_DATA_CONTAINER_KEY)
                ?.let { Gson().fromJson(it, OdometerAdjustmentTripInput::class.java) }

        /**
         * Returns null only for a null intent; getDoubleExtra falls back to 0.0 when the extra is
         * missing, as after finishWithCancel. Example: a result from
         * finishWithUpdatedOdometer(activity, 12345.6) reads back as 12345.6.
         */
        fun readNewOdometer(intent: Intent?): Double? = intent?.getDoubleExtra(EXTRA_CALIBRATE_ODOMETER_NEW_ODOMETER_KEY, 0.0)

        /**
         * Public and taking the bundle as a parameter rather than as a private extension, so code
         * outside this class can fill an arguments bundle in the same format; a null container
         * leaves the bundle untouched.
         */
        fun putInitialInput(
            args: Bundle,
            inputDataContainer: CalibrateOdometerInitialInputDataContainer?,
        ) {
            inputDataContainer?.let { args.putString(EXTRA_CALIBRATE_ODOMETER_INITIAL_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it)) }
        }

        /**
         * The remaining writers are private extensions used only by the factories above; each
         * skips a null container and leaves its key absent.
         */
        private fun Bundle.putSuccessInput(inputDataContainer: OdometerCalibrationSuccessInput?) {
            inputDataContainer?.let { putString(EXTRA_CALIBRATE_ODOMETER_SUCCESS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it)) }
        }

        /**
         * Stores the id with putInt rather than as JSON; readMachineId is its counterpart.
         */
        private fun Bundle.putMachineId(machineId: Int?) {
            machineId?.let { putInt(EXTRA_CALIBRATE_ODOMETER_MACHINE_ID_KEY, it) }
        }

        private fun Bundle.putOemVerificationInput(oemOdometerVerificationDataContainer: OemOdometerVerification?) {
            oemOdometerVerificationDataContainer?.let {
                putString(
                    EXTRA_CALIBRATE_ODOMETER_OEM_ODOMETER_VERIFICATION_DATA_CONTAINER_KEY,
                    Gson().toJson(it),
                )
            }
        }

        private fun Bundle.putConfirmationInput(inputDataContainer: OdometerCalibrationConfirmationInput?) {
            inputDataContainer?.let {
                putString(
                    EXTRA_CALIBRATE_ODOMETER_CONFIRMATION_INPUT_DATA_CONTAINER_KEY,
                    Gson().toJson(it),
                )
            }
        }

        private fun Bundle.putAdjustmentTripInput(inputDataContainer: OdometerAdjustmentTripInput?) {
            inputDataContainer?.let {
                putString(
                    EXTRA_CALIBRATE_ODOMETER_ADJUSTMENT_TRIP_INPUT_DATA_CONTAINER_KEY,
                    Gson().toJson(it),
                )
            }
        }

        /**
         * Private writer for the flow input, used only by launchCalibrateOdometer.
         */
        private fun Intent.putFlowInput(inputDataContainer: CalibrateOdometerFlowInputDataContainer?) {
            inputDataContainer?.let { putExtra(EXTRA_CALIBRATE_ODOMETER_FLOW_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it)) }
        }

        /**
         * Written as a Double extra under the key that readNewOdometer reads.
         */
        private fun Intent.putNewOdometer(newOdometer: Double) {
            putExtra(EXTRA_CALIBRATE_ODOMETER_NEW_ODOMETER_KEY, newOdometer)
        }

        // Sets the result, carrying the new odometer when given, and closes the activity.
        private fun Activity?.finishActivity(
            resultCode: Int,
            newOdometer: Double?,
        ) {
            // A new intent is built on every call, so setResult always receives a data intent,
            // even when no odometer is attached.
            val result = Intent()
            newOdometer?.let { result.putNewOdometer(it) }
            // setResult runs before finish so the result reaches the launching fragment; the ?.
            // calls make a null activity do nothing.
            this?.setResult(resultCode, result)
            this?.finish()
        }
    }
}
