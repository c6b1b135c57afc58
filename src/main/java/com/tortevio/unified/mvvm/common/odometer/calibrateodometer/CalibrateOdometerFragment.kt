/*
 * Drives a bottom-sheet dialog where the user checks or re-enters a vehicle odometer reading
 * against a calibration view model. After the view is created, it configures the numeric input,
 * binds labels and click handlers, subscribes to every view-model stream, then passes the
 * navigation arguments to the view model and starts a status check. Each emitted status switches
 * the sheet into one layout: editable, read-only, blocked with a dated reason, or blocked with a
 * tappable support link. Results that leave the sheet, such as calibration outcomes and close
 * requests, go to an optional MapController set by the host through setCallbacks.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.common.odometer.calibrateodometer

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.moveCursorToEnd
import app.i18n.normalize
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.util.KeyboardUtils
import app.errorhandling.ErrorHandler
import app.calibration.CalibrateOdometerNavigator
import app.calibration.CalibrateOdometerNotAllowedStatusDataContainer
import app.calibration.OdometerCalibrationAllowedStatus
import app.calibration.OdometerCalibrationResult
import map2.MapController
import map2.OdometerCalibrationViewModel

/**
 * Every view lookup goes through requireView(), so the show and apply helpers may only run while
 * the fragment's view exists, between onViewCreated and view destruction.
 */
class CalibrateOdometerFragment : CustomBottomSheetDialogFragment() {

    // #region Fields

    private val viewModelLazy: Lazy<OdometerCalibrationViewModel> = viewModel<OdometerCalibrationViewModel>()

    /**
     * Resolved from the fragment's Koin scope with no qualifier and no parameters, and only on
     * first use of errorHandler rather than at construction.
     */
    private val errorHandlerLazy = lazy {
        getKoinScope().get<ErrorHandler>(ErrorHandler::class, null, null)
    }

    /**
     * Same lazy lookup as the error handler. It supplies the border and highlighted-text styling
     * used by every message helper below.
     */
    private val styleHelperLazy = lazy {
        getKoinScope().get<TextStyler>(TextStyler::class, null, null)
    }

    /**
     * Set only through setCallbacks. Every use goes through a safe call, so when no controller is
     * attached, closing, map and refresh actions do nothing.
     */
    private var callbacks: MapController? = null

    // #endregion

    // #region Injected Dependencies

    val errorHandler: ErrorHandler by errorHandlerLazy

    /**
     * Kept private because only this fragment's rendering helpers use it. The error handler, by
     * contrast, is exposed as a public property.
     */
    private val styleHelper: TextStyler by styleHelperLazy

    // #endregion

    // #region Public Val

    val viewModel: OdometerCalibrationViewModel by viewModelLazy

    // #endregion

    // #region Private Methods

    private fun onCalibrated(throwable: Void?) {
        // Runs for each refreshEvent emission. The keyboard is hidden before the controller's
        // reset is called.
        hideKeyboard()
        callbacks?.reset()
    }

    /**
     * The error handler receives the fragment's context and the throwable. A null throwable is
     * passed through unchanged.
     */
    private fun showError(throwable: Throwable?) {
        errorHandler.handleError(requireContext(), throwable, null)
    }

    /**
     * A null value counts as not matching, so both calibrate buttons fall back to the calibrate
     * label and gold colour.
     */
    private fun onMatchResult(matches: Boolean?) {
        if (matches == true) {
            showMatchState()
        } else {
            showNotMatching()
        }
    }

    /**
     * Unpacks the allowed status field by field into showOdometerState. The argument order there
     * must match the parameter order: date, predefined, uncertain, OEM available, allowed,
     * communication warning.
     */
    private fun onStateLoaded(state: OdometerCalibrationAllowedStatus) {
        showOdometerState(
            state.date,
            state.isPredefinedOdometerValue,
            state.isPredefinedOdometerValueUncertain,
            state.isOemVerificationAvailable,
            state.isAllowedOdometerEntering,
            state.isCommunicationWarning
        )
    }

    /**
     * Only the date of the current reading is used. The support link text comes from resources,
     * not from the event.
     */
    private fun onNotAllowed(date: Date?) {
        showNotAllowedError(date)
    }

    /**
     * The container supplies two dates. date labels the current reading, and
     * possibleCalibrationDate is the earliest date shown in the blocking message.
     */
    private fun onApprovedPeriodBlocked(containerData: CalibrateOdometerNotAllowedStatusDataContainer) {
        showApprovedPeriodError(containerData.date, containerData.possibleCalibrationDate)
    }

    /**
     * Uses the same container as the approved-period case but a different message template.
     */
    private fun onEarlierCalibrationBlocked(containerData: CalibrateOdometerNotAllowedStatusDataContainer) {
        showEarlierCalibrationError(containerData.date, containerData.possibleCalibrationDate)
    }

    /**
     * A null loading flag is treated as finished, so the reading container becomes visible again.
     */
    private fun onLoadingChanged(loading: Boolean?) {
        if (loading == true) {
            showLoading()
        } else {
            showIdleState()
        }
    }

    /**
     * Disables input and shows the lock row. It switches to the secondary button row, so only the
     * secondary cancel and calibrate buttons stay visible.
     */
    private fun showReadOnlyOdometer() {

        requireView().findViewById<EditText>(ViewIds.odometerEditText).isEnabled = false

        showActionPanel()

        requireView().findViewById<LinearLayout>(ViewIds.odometerLockedLayout).visibility = View.VISIBLE

    }

    /**
     * This is the counterpart of showReadOnlyOdometer. It re-enables input, changes the container
     * border from the default deemphasized colour to the primary colour, restores the primary
     * button row and hides the lock row.
     */
    private fun enableOdometerEntering() {

        requireView().findViewById<EditText>(ViewIds.odometerEditText).isEnabled = true

        val editText = requireView().findViewById<RelativeLayout>(ViewIds.odometerContainerLayout)

        // Uses the same border width as applyDefaultStyle. Only the colour changes, so switching
        // between the two states keeps the layout size.
        styleHelper.updateView(editText, R.color.Transparent, R.color.primary_color, R.dimen.calibrate_odometer_edit_text_border_width)

        showReadingPanel()

        requireView().findViewById<LinearLayout>(ViewIds.odometerLockedLayout).visibility = View.GONE

        // Shows the keyboard after a short delay; the view may already be gone by then.
        GlobalScope.launch(Dispatchers.Main) {

            // The keyboard request waits 500 ms on the main dispatcher. It then uses the nullable
            // view and context current at that moment, not the ones captured when the state was
            // entered.
            delay(500L)

            KeyboardUtils.showKeyboard(context, view?.findViewById<EditText>(ViewIds.odometerEditText))

        }

    }

    /**
     * Reverses showLoading. The progress bar and the reading container are always toggled as a
     * pair, so exactly one of them is visible.
     */
    private fun showIdleState() {
        requireView().findViewById<ProgressBar>(ViewIds.odometerProgressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.odometerContainerLayout).visibility = View.VISIBLE
    }

    /**
     * Undoes showCalibratingState for both button rows. It restores the text size that was set to
     * zero, re-enables the primary button and shows the secondary button again.
     */
    private fun showCalibrateButton() {

        requireView().findViewById<ProgressBar>(ViewIds.calibrateProgressBar).visibility = View.GONE

        // getDimension returns a pixel value, so the size is set with COMPLEX_UNIT_PX. Passing the
        // same number as sp would scale it a second time.
        requireView().findViewById<Button>(ViewIds.calibrateButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))

        requireView().findViewById<Button>(ViewIds.calibrateButton).isEnabled = true

        requireView().findViewById<ProgressBar>(ViewIds.secondaryCalibrateProgressBar).visibility = View.GONE

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).visibility = View.VISIBLE

    }

    /**
     * Uses the nullable view, so calling it after the view is gone hands a null EditText to
     * KeyboardUtils instead of throwing in requireView.
     */
    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(context, view?.findViewById<EditText>(ViewIds.odometerEditText))
    }

    /**
     * Shows the secondary buttons and hides the primary ones. showReadingPanel does the opposite,
     * and the last of the two called decides which row is visible.
     */
    private fun showActionPanel() {

        requireView().findViewById<RelativeLayout>(ViewIds.primaryButtonsLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.secondaryButtonsLayout).visibility = View.VISIBLE

    }

    private fun hideExtraInfo() {
        requireView().findViewById<LinearLayout>(ViewIds.verifyOemOdometerLayout).visibility = View.GONE
    }

    /**
     * Each text comes from normalize with a resource key. The primary and secondary rows get the
     * same cancel and calibrate labels, so switching rows does not change the wording.
     */
    private fun bindLabels() {

        val titleTextView = requireView().findViewById<TextView>(ViewIds.titleTextView)

        styleHelper.updateTextView(
            titleTextView,
            TextStyle.title,
            normalize("calibrate_odometer_title")
        )

        val messageTextView = requireView().findViewById<TextView>(ViewIds.messageTextView)

        styleHelper.updateTextView(
            messageTextView,
            TextStyle.text,
            normalize("calibrate_odometer_current_odometer")
        )

        requireView().findViewById<TextView>(ViewIds.odometerUnitTextView).text =
                normalize("km")

        requireView().findViewById<Button>(ViewIds.cancelButton).text =
                normalize("cancel")

        requireView().findViewById<Button>(ViewIds.calibrateButton).text =
            normalize("calibrate_odometer_calibrate")

        requireView().findViewById<Button>(ViewIds.secondaryCancelButton).text =
                normalize("cancel")

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).text =
            normalize("calibrate_odometer_calibrate")

        requireView().findViewById<Button>(ViewIds.verifyOemOdometerButton).text =
            normalize("calibrate_odometer_verify_oem_odometer")

    }

    /**
     * Called by the host to attach or detach the controller. Passing null turns off every
     * controller call made by this fragment.
     */
    fun setCallbacks(callbacks: MapController?) {
        this.callbacks = callbacks
    }

    /**
     * The two cancel buttons use different handlers that behave the same. The two calibrate
     * buttons both submit the calibration, so either row starts the same flow.
     */
    private fun bindListeners() {

        requireView().findViewById<RelativeLayout>(ViewIds.odometerContainerLayout).setOnClickListener(::onContainerClick)

        requireView().findViewById<Button>(ViewIds.verifyOemOdometerButton).setOnClickListener(::onVerifyOemClick)

        requireView().findViewById<Button>(ViewIds.calibrateButton).setOnClickListener(::onCalibrateClick)

        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener(::onCancelClick)

        requireView().findViewById<Button>(ViewIds.secondaryCancelButton).setOnClickListener(::onCloseClick)

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).setOnClickListener(::onSubmitClick)

        // Only onTextChanged does work. The before and after hooks are empty on purpose.
        requireView().findViewById<EditText>(ViewIds.odometerEditText).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Each keystroke sends the trimmed text to the view model, so a value of " 123 "
                // arrives as "123". Text set in applyOdometerText also passes through here.
                val odometer = s.toString().trim()
                viewModel.onOdometerChanged(odometer)

            }


            override fun afterTextChanged(s: Editable?) = Unit
        })

    }

    /**
     * Tapping anywhere in the container opens the keyboard, but only while the field is enabled.
     * In the read-only state the tap is ignored.
     */
    private fun onContainerClick(view: View) {
        if (requireView().findViewById<EditText>(ViewIds.odometerEditText).isEnabled) {
            KeyboardUtils.showKeyboard(context, requireView().findViewById<EditText>(ViewIds.odometerEditText))
        }
    }

    private fun onVerifyOemClick(view: View) {
        viewModel.refreshCalibration()
    }

    private fun onCalibrateClick(view: View) {
        viewModel.submitCalibration()
    }

    /**
     * Clears the controller state without submitting anything.
     */
    private fun onCancelClick(view: View) {
        callbacks?.clear()
    }

    /**
     * Identical to onCancelClick but wired to the secondary cancel button.
     */
    private fun onCloseClick(view: View) {
        callbacks?.clear()
    }

    private fun onSubmitClick(view: View) {
        viewModel.submitCalibration()
    }

    /**
     * This is the starting look before any status arrives: a deemphasized border and a visible
     * secondary button row. Later status handlers replace both.
     */
    private fun applyDefaultStyle() {

        val editText = requireView().findViewById<RelativeLayout>(ViewIds.odometerContainerLayout)

        styleHelper.updateView(editText, R.color.Transparent, R.color.deemphasized_color, R.dimen.calibrate_odometer_edit_text_border_width)

        requireView().findViewById<LinearLayout>(ViewIds.secondaryButtonsLayout).visibility = View.VISIBLE

    }

    /**
     * The number class with the password variation brings up a numeric keypad.
     */
    private fun configureEditText() {

        requireView().findViewById<EditText>(ViewIds.odometerEditText).setInputType(
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        )

        // Replacing the transformation method shows the digits as typed instead of masking them,
        // while the numeric keyboard from the input type stays.
        requireView().findViewById<EditText>(ViewIds.odometerEditText).transformationMethod = SingleLineTransformationMethod.getInstance()
    }

    /**
     * Puts both rows into a busy state. The primary button keeps its place but shows a spinner,
     * while the secondary button turns invisible rather than gone, so its space is kept.
     */
    private fun showCalibratingState() {

        requireView().findViewById<ProgressBar>(ViewIds.calibrateProgressBar).visibility = View.VISIBLE

        // A text size of zero hides the label behind the spinner. showCalibrateButton restores the
        // size from the dimension resource.
        requireView().findViewById<Button>(ViewIds.calibrateButton).textSize = 0.0f

        requireView().findViewById<Button>(ViewIds.calibrateButton).isEnabled = false

        requireView().findViewById<ProgressBar>(ViewIds.secondaryCalibrateProgressBar).visibility = View.VISIBLE

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).visibility = View.INVISIBLE

    }

    /**
     * Mirrors showMatchState with the calibrate label and gold colour. Only the secondary button's
     * colour changes; the primary button keeps its existing colour.
     */
    private fun showNotMatching() {

        requireView().findViewById<Button>(ViewIds.calibrateButton).text = normalize("calibrate_odometer_calibrate")

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).setTextColor(ContextCompat.getColor(requireContext(), R.color.StandardGoldColor))

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).text =
            normalize("calibrate_odometer_calibrate")

    }

    /**
     * Picks one of eight message templates from three inputs: whether a date exists, whether the
     * value is predefined, and whether it is allowed or certain. It then sets the warning row and
     * the OEM row, chooses the editable or read-only state, and shows the calibrate layout.
     */
    private fun showOdometerState(
        date: Date?,
        isPredefined: Boolean,
        isUncertain: Boolean,
        isOemAvailable: Boolean,
        isAllowed: Boolean,
        isCommunicationWarning: Boolean
    ) {

        var message: String
        var dateString: String? = null
        // The success colour stays only in the predefined, allowed and certain branches. Every
        // other branch clears it to null.
        var highlightedColor: Int? = R.color.success_color

        // Example: a dated, predefined, allowed and uncertain reading uses the
        // predefined-uncertain per-date template, filled with the formatted date, and has no
        // success colour.
        if (date != null) {

            dateString = date.formatDate("dd/MM/yyyy, HH:mm")

            if (isPredefined) {

                if (!isAllowed) {

                    highlightedColor = null

                    message = String.format(normalize("calibrate_odometer_predefined_without_editing_per_date_odometer_message"), dateString)

                } else if (!isUncertain) {

                    message = String.format(normalize("calibrate_odometer_predefined_certain_per_date_odometer_message"), dateString)

                } else {

                    highlightedColor = null

                    message = String.format(normalize("calibrate_odometer_predefined_uncertain_per_date_odometer_message"), dateString)

                }

            } else {

                highlightedColor = null

                message = String.format(normalize("calibrate_odometer_enter_per_date_odometer_message"), dateString)

            }

        } else {

            if (isPredefined) {

                if (!isAllowed) {

                    highlightedColor = null

                    message = normalize("calibrate_odometer_predefined_without_editing_odometer_message")

                } else if (!isUncertain) {

                    message = normalize("calibrate_odometer_predefined_certain_odometer_message")

                } else {

                    highlightedColor = null

                    message = normalize("calibrate_odometer_predefined_uncertain_odometer_message")

                }
            } else {

                highlightedColor = null

                message = normalize("calibrate_odometer_enter_odometer_message")

            }

        }

        val messageTextView = requireView().findViewById<TextView>(ViewIds.messageTextView)

        // The date text is highlighted in the primary colour and bold. The optional highlight
        // colour chosen above is passed as the final argument.
        styleHelper.updateTextView(
            messageTextView,
            TextStyle.text,
            message,
            listOf(
                HighlightedText(
                    text = dateString ?: "",
                    colorId = R.color.primary_color,
                    shouldBold = true
                )
            ),
            highlightedColor
        )

        // The communication warning is independent of the other flags. It can appear together with
        // any of the message variants above.
        if (isCommunicationWarning) {

            message = normalize("calibrate_odometer_not_allowed_by_not_communicating_message")

            val statusTextView = requireView().findViewById<TextView>(ViewIds.statusTextView)

            styleHelper.updateTextView(
                statusTextView,
                TextStyle.subtext,
                message,
                listOf()
            )

            requireView().findViewById<LinearLayout>(ViewIds.statusLayout).visibility = View.VISIBLE

        } else {

            requireView().findViewById<LinearLayout>(ViewIds.statusLayout).visibility = View.GONE
        }

        // Resets to the primary button row. The read-only branch below can then switch to the
        // secondary row again.
        showReadingPanel()

        if (isOemAvailable) {
            showExtraInfo()
        } else {
            hideExtraInfo()
        }

        // The allowed flag decides editability after the rows have been set. Running it earlier
        // would let showReadingPanel undo the read-only button layout.
        if (isAllowed) {
            enableOdometerEntering()
        } else {
            showReadOnlyOdometer()
        }

        requireView().findViewById<LinearLayout>(ViewIds.calibrateLayout).visibility = View.VISIBLE

    }

    /**
     * Renders the blocked state. It shows the current reading, puts a message naming the next
     * permitted calibration date in the status row, hides the difference row, locks input and
     * hides the calibrate and OEM rows.
     */
    private fun showApprovedPeriodError(date: Date?, possibleCalibrationDate: Date) {

        showCurrentOdometer(date)

        // This is the same date pattern used elsewhere, so the bold highlight matches the text
        // inserted into the template.
        val dateString = possibleCalibrationDate.formatDate("dd/MM/yyyy, HH:mm")

        val message = String.format(normalize("calibrate_odometer_not_allowed_by_approved_period"), dateString)

        val statusTextView = requireView().findViewById<TextView>(ViewIds.statusTextView)

        styleHelper.updateTextView(
            statusTextView,
            TextStyle.subtext,
            message,
            listOf(
                HighlightedText(
                    text = dateString,
                    shouldBold = true
                )
            )
        )

        requireView().findViewById<LinearLayout>(ViewIds.statusLayout).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(ViewIds.differenceLayout).visibility = View.GONE

        showReadOnlyOdometer()

        // Hiding the calibrate layout here removes the submit controls, although
        // showReadOnlyOdometer has just shown the secondary row.
        requireView().findViewById<LinearLayout>(ViewIds.calibrateLayout).visibility = View.GONE

        hideExtraInfo()

    }

    /**
     * Same steps as showApprovedPeriodError. Only the message template differs, and it states the
     * date before which calibration is not allowed.
     */
    private fun showEarlierCalibrationError(date: Date?, possibleCalibrationDate: Date) {

        showCurrentOdometer(date)

        val dateString = possibleCalibrationDate.formatDate("dd/MM/yyyy, HH:mm")

        val message = String.format(normalize("calibrate_odometer_not_allowed_earlier_last_calibration"), dateString)

        val statusTextView = requireView().findViewById<TextView>(ViewIds.statusTextView)

        styleHelper.updateTextView(
            statusTextView,
            TextStyle.subtext,
            message,
            listOf(
                HighlightedText(
                    text = dateString,
                    shouldBold = true
                )
            )
        )

        requireView().findViewById<LinearLayout>(ViewIds.statusLayout).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(ViewIds.differenceLayout).visibility = View.GONE

        showReadOnlyOdometer()

        requireView().findViewById<LinearLayout>(ViewIds.calibrateLayout).visibility = View.GONE

        hideExtraInfo()

    }

    /**
     * Unlike the dated blocks, the highlighted part here is a lowercased support phrase in gold.
     * Tapping it calls the view model's emitUserEvent.
     */
    private fun showNotAllowedError(date: Date?) {

        showCurrentOdometer(date)

        // The phrase is lowercased with the default locale so it reads naturally inside the
        // surrounding sentence. The same string is also the highlight text, so the two must stay
        // identical.
        val dateString = normalize("contact_support").lowercase(Locale.getDefault())

        val message = String.format(normalize("calibrate_odometer_not_allowed_message"), dateString)

        val statusTextView = requireView().findViewById<TextView>(ViewIds.statusTextView)

        // The tap handler leads to userEvent, which observeViewModel sends to onDialNumber and
        // from there to makePhoneCall.
        styleHelper.updateTextView(
            statusTextView,
            TextStyle.subtext,
            message,
            listOf(
                HighlightedText(
                    dateString,
                    R.color.StandardGoldColor,
                    true,
                    { viewModel.emitUserEvent() }
                )
            )
        )

        requireView().findViewById<LinearLayout>(ViewIds.statusLayout).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(ViewIds.differenceLayout).visibility = View.GONE

        showReadOnlyOdometer()

        requireView().findViewById<LinearLayout>(ViewIds.calibrateLayout).visibility = View.GONE

        hideExtraInfo()

    }

    /**
     * Shows the primary row and hides the secondary row, which is the default for editable states.
     */
    private fun showReadingPanel() {

        requireView().findViewById<RelativeLayout>(ViewIds.primaryButtonsLayout).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(ViewIds.secondaryButtonsLayout).visibility = View.GONE
    }

    private fun showMatchState() {

        requireView().findViewById<Button>(ViewIds.calibrateButton).text = normalize("calibrate_odometer_matches")

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).setTextColor(ContextCompat.getColor(requireContext(), R.color.success_color))

        requireView().findViewById<Button>(ViewIds.secondaryCalibrateButton).text =
            normalize("calibrate_odometer_matches")

    }

    /**
     * Chooses the template in a fixed order: zero first, then sign. A value of 0.0 is also counted
     * as positive by the caller, but it still gets the no-difference message.
     */
    private fun showDifference(value: String, noDifference: Boolean, addSymbol: Boolean) {

        val templateRes =
            when {
                // noDifference is tested before addSymbol, so a zero difference never reaches the
                // positive template.
                noDifference -> normalize("calibrate_odometer_difference_no_message")
                addSymbol -> normalize("calibrate_odometer_difference_positive_message")
                else -> normalize("calibrate_odometer_difference_negative_message")
            }

        val message = String.format(templateRes, value)

        val differenceTextView = requireView().findViewById<TextView>(ViewIds.differenceTextView)

        styleHelper.updateTextView(
            differenceTextView,
            TextStyle.subtext,
            message,
            listOf(
                HighlightedText(
                    text = value,
                    colorId = R.color.StandardGoldColor,
                    shouldBold = true
                )
            )
        )

        requireView().findViewById<LinearLayout>(ViewIds.differenceLayout).visibility = View.VISIBLE

    }

    /**
     * Hides the reading container while the status loads. It is always reversed by showIdleState.
     */
    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.odometerProgressBar).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.odometerContainerLayout).visibility = View.GONE
    }

    private fun showExtraInfo() {
        requireView().findViewById<LinearLayout>(ViewIds.verifyOemOdometerLayout).visibility = View.VISIBLE
    }

    /**
     * Used by every blocked state. With a date it fills the per-date template and highlights that
     * date. Without one it shows the plain current-odometer text, which is also the label set in
     * bindLabels.
     */
    private fun showCurrentOdometer(date: Date?) {

        val dateString: String?

        val message = if (date != null) {

            dateString = date.formatDate("dd/MM/yyyy, HH:mm")

            String.format(normalize("calibrate_odometer_per_date_odometer"), dateString)

        } else {

            dateString = null

            normalize("calibrate_odometer_current_odometer")

        }

        val messageTextView = requireView().findViewById<TextView>(ViewIds.messageTextView)

        styleHelper.updateTextView(
            messageTextView,
            TextStyle.text,
            message,
            listOf(
                HighlightedText(
                    text = dateString ?: "",
                    colorId = R.color.primary_color,
                    shouldBold = true
                )
            )
        )

    }

    // #endregion

    // #region Fragment Life Cycle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching to the container, because the dialog adds the returned view
        // itself.
        val view = inflater.inflate(R.layout.calibrate_odometer_fragment, container, false)

        // makeParentTransparent is inherited from the bottom-sheet base class and receives the new
        // root view.
        makeParentTransparent(view)

        return view
    }

    /**
     * The order matters: views are configured and observers registered before the view model
     * receives its parameters and starts the check, so the first events have a subscriber.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        configureEditText()

        applyDefaultStyle()

        bindLabels()

        bindListeners()

        observeViewModel()

        // Reads the start parameters from the fragment arguments. The view model must have them
        // before checkCalibrationStatus runs.
        val calibrateOdometerParams = CalibrateOdometerNavigator.readInitialInput(arguments)

        viewModel.setCalibrationInfo(calibrateOdometerParams)

        viewModel.checkCalibrationStatus()
    }

    /**
     * Every stream is observed with the fragment as lifecycle owner. Each handler reaches the view
     * through requireView().
     */
    private fun observeViewModel() {

        viewModel.newOdometerText.observe(this) { applyOdometerText(it) }

        viewModel.currentOdometerText.observe(this) { applyHint(it) }

        viewModel.errorEvent.observe(this) { showError(it) }

        viewModel.odometerMatch.observe(this) { onMatchResult(it) }

        viewModel.allowedEvent.observe(this) { onStateLoaded(it) }

        viewModel.forbiddenEvent.observe(this) { onNotAllowed(it) }

        viewModel.approvedPeriodEvent.observe(this) { onApprovedPeriodBlocked(it) }

        viewModel.previousCalibrationEvent.observe(this) { onEarlierCalibrationBlocked(it) }

        // Example: 12.5 gives a positive result that is not zero, so the positive template is
        // used. -3.0 gives the negative template. 0.0 gives the no-difference template. The
        // formatter is asked for the full format and a plus sign for positive values.
        viewModel.odometerDifference.observe(this) {

            val formatted = DistanceFormatter.formatKilometers(
                it,
                fullFormat = true,
                addPlusForPositive = true
            )

            val isZero = it == 0.0
            val isPositive = it >= 0.0

            showDifference(
                formatted,
                isZero,
                isPositive
            )
        }

        viewModel.statusLoading.observe(this) { onLoadingChanged(it) }

        viewModel.startLoading.observe(this) { onCalibratingChanged(it) }

        viewModel.submitting.observe(this) { onExtraInfoChanged(it) }

        // Receives the number emitted after the support link is tapped in showNotAllowedError.
        viewModel.userEvent.observe(this) { onDialNumber(it) }

        viewModel.createAdjustmentEvent.observe(
            this
        ) { onApprovedPeriodChanged(it) }

        viewModel.updateRegisterEvent.observe(this) {

            onCalibrationRequested(it)

        }

        viewModel.calibrationSuccessEvent.observe(this) { onOdometerConfirmed(it) }

        // refreshEvent is the only stream routed to onCalibrated, which hides the keyboard and
        // resets the controller.
        viewModel.refreshEvent.observe(this) { onCalibrated(it) }

    }

    /**
     * Setting the text fires the TextWatcher, so the new value goes straight back to
     * onOdometerChanged.
     */
    private fun applyOdometerText(text: String) {

        requireView().findViewById<EditText>(ViewIds.odometerEditText).setText(text)

        // Placing the cursor after the value lets further typing append to it.
        requireView().findViewById<EditText>(ViewIds.odometerEditText).moveCursorToEnd()

    }

    /**
     * The current reading is shown as the hint, so it appears only while the field is empty.
     */
    private fun applyHint(text: String) {

        requireView().findViewById<EditText>(ViewIds.odometerEditText).hint = text
    }

    /**
     * A null flag counts as not calibrating, which restores both calibrate buttons.
     */
    private fun onCalibratingChanged(calibrating: Boolean?) {

        if (calibrating == true) {

            showCalibratingState()

        } else {

            showCalibrateButton()

        }

    }

    /**
     * Fed by the submitting stream. It shows or hides the same OEM verification row that
     * showOdometerState sets from the status.
     */
    private fun onExtraInfoChanged(status: Boolean?) {

        if (status == true) {

            showExtraInfo()

        } else {

            hideExtraInfo()
        }

    }

    /**
     * Forwards the number unchanged to the inherited makePhoneCall.
     */
    private fun onDialNumber(phoneNumber: String) {

        makePhoneCall(phoneNumber)
    }

    /**
     * Hides the keyboard, then passes the current reading, the new reading and the ongoing-trip
     * flag to the controller's moveCamera.
     */
    private fun onApprovedPeriodChanged(result: OdometerCalibrationResult) {

        hideKeyboard()

        callbacks?.moveCamera(
            result.currentOdometer,
            result.newOdometer,
            result.isOngoingTrip
        )

    }

    /**
     * Like onApprovedPeriodChanged, but it also passes the selected calibration option and calls
     * addMarker.
     */
    private fun onCalibrationRequested(result: OdometerCalibrationResult) {

        hideKeyboard()

        callbacks?.addMarker(
            result.currentOdometer,
            result.newOdometer,
            result.odometerCalibrationOption,
            result.isOngoingTrip
        )
    }

    /**
     * Hides the keyboard, then passes the confirmed reading to the controller's setZoom.
     */
    private fun onOdometerConfirmed(odometer: Double) {

        hideKeyboard()
        callbacks?.setZoom(odometer)

    }

    /**
     * Whenever the sheet is hidden, by any path, the controller's refresh is called if a
     * controller is attached.
     */
    override fun onSheetHidden() {
        callbacks?.refresh()
    }

    // #endregion

}
