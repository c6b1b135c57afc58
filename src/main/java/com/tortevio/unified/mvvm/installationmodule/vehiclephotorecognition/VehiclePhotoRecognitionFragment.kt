/*
 * Shows a bottom sheet that displays a recognized vehicle registration number and lets the user
 * confirm it, skip it or retake the photo. The suggested number and machine description come in
 * through the arguments bundle written by create and are passed to the view model once the view
 * exists. LiveData observers switch the sheet between a number display and an error display and
 * replace the title text. Button clicks only call the view model; the sheet reacts to its retake
 * and result requests by dismissing itself and then telling whichever
 * VehiclePhotoRecognitionCallbacks callbacks() finds.
 */
package com.tortevio.unified.mvvm.installationmodule.vehiclephotorecognition

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.i18n.normalize
import app.vehiclephoto.VehiclePhotoRecognitionCallbacks
import app.vehiclephoto.VehiclePhotoRecognitionViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class VehiclePhotoRecognitionFragment(
    private val listener: VehiclePhotoRecognitionCallbacks? = null
) : CustomBottomSheetDialogFragment() {

    /**
     * Resolved through Koin's lazy viewModel delegate, so the instance is created on first access,
     * which happens in onViewCreated.
     */
    val viewModel by viewModel<VehiclePhotoRecognitionViewModel>()

    override fun onSheetHidden() {
        // Does nothing
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.install_vehicle_photo_recognition_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every helper below calls requireView(), which only succeeds after onCreateView has
        // returned a view, so they must run here and not earlier.
        bindTexts()
        underlineSkipButton()
        setClickListeners()
        observeViewModel()
        // Keys must match the ones create writes; a key that create skipped because its value was
        // null reads back as null here.
        val suggestedRegistrationNumber = arguments?.getString(
            "EXTRA_INSTALL_VEHICLE_PHOTO_RECOGNITION_FRAGMENT_REGISTRATION_NUMBER_KEY"
        )
        val machineDescription = arguments?.getString(
            "EXTRA_INSTALL_VEHICLE_PHOTO_RECOGNITION_FRAGMENT_MACHINE_DESCRIPTION_KEY"
        )
        viewModel.setRecognition(suggestedRegistrationNumber, machineDescription)
    }

    private fun observeViewModel() {
        // A null or empty value counts as failed recognition, so "" shows the error text and hides
        // the confirm button and question.
        viewModel.recognizedValue.observe(this) { registrationNumber ->
            if (registrationNumber != null && registrationNumber.isNotEmpty()) {
                showRegistrationNumber(registrationNumber)
            } else {
                showErrorState()
            }
        }
        // The message replaces the title; a null or empty message puts back the localized default
        // title set in bindTexts.
        viewModel.recognizedMessage.observe(this) { message ->
            updateRegistrationNumber(message)
        }
        // The sheet is dismissed before the listener is told, on both retake and result.
        viewModel.retakeRequest.observe(this) {
            dismiss()
            callbacks()?.onRetakePhoto(this)
        }
        viewModel.resultRequest.observe(this) { resultData ->
            dismiss()
            // Safe call: if no callbacks target is found, the sheet still closes but nobody is
            // notified.
            callbacks()?.onPhotoRecognized(this, resultData)
        }
    }

    /**
     * Lookup order is the constructor listener, then the parent fragment if it implements the
     * interface, then the first fragment in the activity's supportFragmentManager that does; null
     * if none match.
     */
    private fun callbacks(): VehiclePhotoRecognitionCallbacks? =
        listener ?: parentFragment as? VehiclePhotoRecognitionCallbacks
            ?: activity?.supportFragmentManager?.fragments?.firstOrNull { it is VehiclePhotoRecognitionCallbacks }
                as? VehiclePhotoRecognitionCallbacks

    private fun bindTexts() {
        requireView().findViewById<TextView>(ViewIds.i18nTextId).text = normalize(
            "installation_vehicle_photo_recognition_error"
        )
        requireView().findViewById<TextView>(ViewIds.registrationNumberTitle).text = normalize(
            "machine_registration_number"
        )
        requireView().findViewById<TextView>(ViewIds.askToConfirmId).text = normalize(
            "installation_vehicle_photo_recognition_question"
        )
        requireView().findViewById<Button>(ViewIds.skip).text = normalize(
            "installation_vehicle_photo_skip_registration_number"
        )
        requireView().findViewById<Button>(ViewIds.tryMoreButton).text = normalize(
            "installation_vehicle_photo_try_more"
        )
        // The confirm button uses the generic "yes" key, since it answers the confirmation
        // question bound just above.
        requireView().findViewById<Button>(ViewIds.confirmButton).text = normalize(
            "alert_dialog_yes"
        )
    }

    /**
     * These only forward to the view model; dismissing and notifying happen in the observers of
     * observeViewModel.
     */
    private fun setClickListeners() {
        requireView().findViewById<Button>(ViewIds.skip).setOnClickListener {
            viewModel.clearResult()
        }
        requireView().findViewById<Button>(ViewIds.tryMoreButton).setOnClickListener {
            viewModel.requestRetake()
        }
        requireView().findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            viewModel.publishRecognizedValue()
        }
    }

    /**
     * Example: "ABC 123" sets the title to that text, while null or "" reverts it to the
     * "machine_registration_number" string.
     */
    private fun updateRegistrationNumber(message: String?) {
        if (message == null || message.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.registrationNumberTitle).text =
                normalize("machine_registration_number")
        } else {
            requireView().findViewById<TextView>(ViewIds.registrationNumberTitle).text = message
        }
    }

    /**
     * Mirror of showErrorState: the number, confirm button and question become visible together
     * while the error text is hidden.
     */
    private fun showRegistrationNumber(registrationNumber: String) {
        requireView().findViewById<TextView>(ViewIds.registrationNumberValue).text = registrationNumber
        requireView().findViewById<TextView>(ViewIds.registrationNumberValue).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.i18nTextId).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.confirmButton).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.askToConfirmId).visibility = View.VISIBLE
    }

    private fun underlineSkipButton() {
        requireView().findViewById<Button>(ViewIds.skip).apply {
            // OR-ing adds the underline flag while keeping whatever paint flags the button already
            // has.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * Hides everything showRegistrationNumber shows and reveals only the error text; skip and
     * retake stay usable.
     */
    private fun showErrorState() {
        requireView().findViewById<TextView>(ViewIds.registrationNumberValue).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.i18nTextId).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.confirmButton).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.askToConfirmId).visibility = View.GONE
    }

    companion object {
        /**
         * Passes the listener to the constructor and writes only non-null values into the bundle,
         * so a missing value arrives as null in onViewCreated.
         */
        fun create(
            listener: VehiclePhotoRecognitionCallbacks?,
            registrationNumber: String?,
            machineDescription: String?
        ): VehiclePhotoRecognitionFragment {
            return VehiclePhotoRecognitionFragment(listener).apply {
                val bundle = Bundle()
                if (registrationNumber != null) {
                    bundle.putString(
                        "EXTRA_INSTALL_VEHICLE_PHOTO_RECOGNITION_FRAGMENT_REGISTRATION_NUMBER_KEY",
                        registrationNumber
                    )
                }
                if (machineDescription != null) {
                    bundle.putString(
                        "EXTRA_INSTALL_VEHICLE_PHOTO_RECOGNITION_FRAGMENT_MACHINE_DESCRIPTION_KEY",
                        machineDescription
                    )
                }
                arguments = bundle
            }
        }
    }
}
