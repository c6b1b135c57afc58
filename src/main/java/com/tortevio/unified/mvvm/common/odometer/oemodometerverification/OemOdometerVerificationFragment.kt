/*
 * Shows a bottom sheet in which the user checks an odometer value supplied by
 * OdometerCalibrationViewModel and marks it correct or incorrect. onViewCreated styles the views,
 * sets localized texts, wires both buttons and subscribes to the view model's LiveData. It then
 * passes the machine id from the arguments and starts the view model once. From then on the view
 * model's streams switch the progress bar against the value, the spinner against the odometer
 * layout, the buttons between enabled and disabled, and the keep-screen-on flag, while its events
 * go to the optional callback; button clicks only call back into the view model.
 */
package com.tortevio.unified.mvvm.common.odometer.oemodometerverification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.calibration.CalibrateOdometerNavigator
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.model.TextStyle
import app.model.TextStyler
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import com.tortevio.unified.view.uicontrols.horizontalprogressbar.HorizontalProgressBarView
import odometer.OdometerCalibrationListener
import odometer.OdometerCalibrationViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Bottom sheet for verifying the OEM odometer value.
 */
class OemOdometerVerificationFragment : CustomBottomSheetDialogFragment() {

    /**
     * Created lazily on first access through Koin's viewModel delegate, with this fragment as
     * owner; every observer and button action goes through this instance.
     */
    val viewModel by viewModel<OdometerCalibrationViewModel>()

    val errorHandler by inject<ErrorHandler>()

    /**
     * Styles buttons and text views alike: updateView sets background, stroke and corner
     * resources, and updateTextView applies a TextStyle and text.
     */
    private val buttonStyler by inject<TextStyler>()

    /**
     * Set by the host; every use is a safe call, so with no callback the cancel and result events
     * are dropped.
     */
    var callback: OdometerCalibrationListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.oem_odometer_verification_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styling, texts and click wiring run before the observers are added, so LiveData values
        // delivered once the fragment starts overwrite these defaults, such as the
        // incorrect-button label and button enablement.
        setupViews()
        setupTexts()
        bindClickListeners()
        observeViewModel()

        // The machine id read from the fragment arguments is handed to the view model before
        // startOnce is called.
        viewModel.setVehicleId(CalibrateOdometerNavigator.readMachineId(arguments))
        viewModel.startOnce()
    }

    /**
     * Public entry point that calls startCalibration on the view model, separately from the
     * startOnce call made in onViewCreated.
     */
    fun refresh() {
        viewModel.startCalibration()
    }

    /**
     * Each time the sheet is hidden, the host is told the flow was cancelled.
     */
    override fun onSheetHidden() {
        callback?.onCancel()
    }

    /**
     * requireView throws IllegalStateException when no view exists, so this only works after
     * onCreateView, as it does from onViewCreated.
     */
    private fun bindClickListeners() {
        requireView().findViewById<Button>(ViewIds.confirmCorrectButton)
            .setOnClickListener { onConfirmCorrectClicked(it) }

        requireView().findViewById<Button>(ViewIds.confirmIncorrectButton)
            .setOnClickListener { onConfirmIncorrectClicked(it) }
    }

    /**
     * Neither click handler changes the UI directly; outcomes come back through the view model's
     * LiveData, which observeViewModel maps onto the views and the callback.
     */
    private fun onConfirmCorrectClicked(view: View?) {
        viewModel.emitCalibrationResult()
    }

    private fun onConfirmIncorrectClicked(view: View?) {
        viewModel.emitReset()
    }

    /**
     * The odometer frame gets a transparent fill with a thin border, the confirm-correct button a
     * gold fill, and the confirm-incorrect button a transparent fill with a neutral outline.
     */
    private fun setupViews() {
        requireView().findViewById<HorizontalProgressBarView>(ViewIds.horizontalProgressBar).setColors(
            R.color.horizontal_progress_bar_default_color,
            R.color.StandardGoldColor,
            R.color.BackgroundLightGrayColor,
            R.color.Transparent
        )

        val editText = requireView().findViewById<RelativeLayout>(ViewIds.odometerLayout)
        buttonStyler.updateView(
            editText,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.deemphasized_color,
            strokeWidthId = R.dimen.calibrate_odometer_edit_text_border_width
        )

        val mainActionButton = requireView().findViewById<Button>(ViewIds.confirmCorrectButton)
        buttonStyler.updateView(
            mainActionButton,
            backgroundColorId = R.color.StandardGoldColor,
            strokeColorId = R.color.StandardGoldColor,
            cornerRadiusId = R.dimen.standard_button_corner_radius
        )

        val secondaryActionButton = requireView().findViewById<Button>(ViewIds.confirmIncorrectButton)
        buttonStyler.updateView(
            secondaryActionButton,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.neutral_color,
            cornerRadiusId = R.dimen.standard_button_corner_radius
        )
    }

    /**
     * showVerifyingState and showMessageState set the same three views to opposite visibilities,
     * so either the progress bar or the value with its unit label is shown.
     */
    private fun showVerifyingState() {
        requireView().findViewById<HorizontalProgressBarView>(ViewIds.horizontalProgressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.odometerValueTextView).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.unitTextView).visibility = View.GONE
    }

    /**
     * The spinner replaces the whole odometer layout, independently of the progress bar and value
     * toggle inside it.
     */
    private fun showLoadingIndicator() {
        requireView().findViewById<ProgressBar>(ViewIds.loadingProgressBar).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.odometerLayout).visibility = View.GONE
    }

    /**
     * Observers use this fragment as lifecycle owner, so updates arrive only while it is started.
     * Boolean streams are compared with == true, so null acts as false: a null dataReloading shows
     * the main layout and a null calibrationEnabled disables the buttons.
     */
    private fun observeViewModel() {
        viewModel.odometerText.observe(this) { setMessageText(it) }
        viewModel.errorEvent.observe(this) { showError(it) }
        viewModel.dataReloading.observe(this) { showLoading(it == true) }
        viewModel.calibrationEnabled.observe(this) { onButtonsEnabledChanged(it == true) }
        viewModel.isLoading.observe(this) { updateIncorrectButtonText(it == true) }
        viewModel.progress.observe(this) { updateProgress(it) }
        viewModel.canStart.observe(this) { toggleProgressState(it == true) }
        viewModel.successEvent.observe(this) { callback?.onFailure(it) }
        viewModel.failureEvent.observe(this) { callback?.onReset(it) }
        viewModel.resetEvent.observe(this) { callback?.onSuccess(it) }
        viewModel.calibrating.observe(this) { applyKeepScreenOn(it) }
    }

    private fun setMessageText(messageText: String) {
        requireView().findViewById<TextView>(ViewIds.odometerValueTextView).text = messageText
    }

    /**
     * requireContext throws if the fragment is detached when an error arrives; the error is passed
     * unchanged to the injected handler.
     */
    private fun showError(error: Throwable) {
        errorHandler.handleError(requireContext(), error, null)
    }

    /**
     * While true, the root layout keeps the display awake as long as it is visible; a later false
     * releases it.
     */
    private fun applyKeepScreenOn(keepOn: Boolean) {
        requireView().findViewById<RelativeLayout>(ViewIds.rootLayout).keepScreenOn = keepOn
    }

    private fun showLoading(isLoading: Boolean) {
        when {
            isLoading -> showLoadingIndicator()
            else -> showMainLayout()
        }
    }

    private fun onButtonsEnabledChanged(enabled: Boolean) {
        when {
            enabled -> enableConfirmButtons()
            else -> disableConfirmButtons()
        }
    }

    /**
     * True selects the twice label; false restores the same label setupTexts sets at start.
     */
    private fun updateIncorrectButtonText(isSecondAttempt: Boolean) {
        when {
            isSecondAttempt -> {
                requireView().findViewById<Button>(ViewIds.confirmIncorrectButton).text =
                    normalize("oem_odometer_verification_value_confirm_incorrect_twice_button")
            }

            else -> {
                requireView().findViewById<Button>(ViewIds.confirmIncorrectButton).text =
                    normalize("oem_odometer_verification_value_confirm_incorrect_button")
            }
        }
    }

    private fun updateProgress(progressAmount: Float?) {
        requireView().findViewById<HorizontalProgressBarView>(ViewIds.horizontalProgressBar).progress = progressAmount
    }

    private fun toggleProgressState(isStarting: Boolean) {
        when {
            isStarting -> showVerifyingState()
            else -> showMessageState()
        }
    }

    /**
     * The correct button is restyled in the neutral colour and both buttons are disabled and drawn
     * at alpha 0.5; the incorrect button keeps its outline and is only dimmed.
     */
    private fun disableConfirmButtons() {
        requireView().findViewById<Button>(ViewIds.confirmCorrectButton).apply {
            buttonStyler.updateView(
                this,
                backgroundColorId = R.color.neutral_color,
                strokeColorId = R.color.neutral_color,
                cornerRadiusId = R.dimen.standard_button_corner_radius
            )
            isEnabled = false
            alpha = 0.5f
        }

        requireView().findViewById<Button>(ViewIds.confirmIncorrectButton).apply {
            isEnabled = false
            alpha = 0.5f
        }
    }

    /**
     * Inverse of disableConfirmButtons: the gold style from setupViews returns, and both buttons
     * are enabled at full opacity.
     */
    private fun enableConfirmButtons() {
        requireView().findViewById<Button>(ViewIds.confirmCorrectButton).apply {
            buttonStyler.updateView(
                this,
                backgroundColorId = R.color.StandardGoldColor,
                strokeColorId = R.color.StandardGoldColor,
                cornerRadiusId = R.dimen.standard_button_corner_radius
            )
            isEnabled = true
            alpha = 1f  // Re-enable normal opacity
        }

        requireView().findViewById<Button>(ViewIds.confirmIncorrectButton).apply {
            isEnabled = true
            alpha = 1f  // Re-enable normal opacity
        }
    }

    private fun showMessageState() {
        requireView().findViewById<HorizontalProgressBarView>(ViewIds.horizontalProgressBar).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.odometerValueTextView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.unitTextView).visibility = View.VISIBLE
    }

    private fun showMainLayout() {
        requireView().findViewById<ProgressBar>(ViewIds.loadingProgressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.odometerLayout).visibility = View.VISIBLE
    }

    /**
     * Every string is looked up by key through normalize. The title uses TextStyle.title, the
     * message and question use TextStyle.text, and the unit and button labels are set directly,
     * without the styler.
     */
    private fun setupTexts() {
        buttonStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.titleTextView),
            type = TextStyle.title,
            text = normalize("oem_odometer_verification_value_title"))

        buttonStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.messageTextView),
            type = TextStyle.text,
            text = normalize("oem_odometer_verification_value_message"))

        buttonStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.questionTextView),
            type = TextStyle.text,
            text = normalize("oem_odometer_verification_value_question"))

        // The unit label always comes from the km key and does not depend on the vehicle or the
        // view model.
        requireView().findViewById<TextView>(ViewIds.unitTextView).text = normalize("km")

        requireView().findViewById<Button>(ViewIds.confirmCorrectButton).text =
            normalize("oem_odometer_verification_value_confirm_correct_button")

        requireView().findViewById<Button>(ViewIds.confirmIncorrectButton).text =
            normalize("oem_odometer_verification_value_confirm_incorrect_button")
    }
}
