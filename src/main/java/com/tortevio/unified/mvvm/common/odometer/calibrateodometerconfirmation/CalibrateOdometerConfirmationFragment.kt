/*
 * Drives a bottom sheet that confirms an odometer calibration. When the view is created it fills
 * the fixed texts, wires four buttons and styles the two two-line option buttons. It then observes
 * CalculatorViewModel and passes the view model the confirmation input read from the fragment
 * arguments. Each observed stream either switches the sheet into one of four layouts (spreading,
 * not allowed, no trips to spread, create adjustment), toggles a loading state, or forwards a
 * result to the TripCalculatorCallbacks holder. Every view lookup goes through requireView, so
 * these methods must run only while the fragment has a view.
 */
package com.tortevio.unified.mvvm.common.odometer.calibrateodometerconfirmation

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment

import app.errorhandling.ErrorHandler
import i18n.formatDate
import i18n.normalize
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import app.calibration.CalibrateOdometerNavigator
import app.calibration.OdometerCalibrationConfirmationState
import app.calibration.OdometerCalibrationResult
import trips3.CalculatorViewModel
import trips3.TripCalculatorCallbacks

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import java.util.Date
import java.util.Locale

/**
 * Views are looked up by id on every use rather than cached, so each helper reads the current view
 * and fails through requireView if it is called when no view exists.
 */
class CalibrateOdometerConfirmationFragment : CustomBottomSheetDialogFragment() {

    /**
     * View model provided by Koin and scoped to this fragment; it is created lazily on first
     * access.
     */
    val calculatorViewModel: CalculatorViewModel by viewModel()
    /**
     * Lazily injected and used only by showError, to report errors that arrive on the view model's
     * onError stream.
     */
    val errorHandler: ErrorHandler by inject()
    private val textStyler: TextStyler by inject()

    /**
     * Receives reset, cancel, submit and apply events; while it is null, every one of those events
     * is dropped without effect.
     */
    var callbacks: TripCalculatorCallbacks? = null

    /**
     * Styles the two stacked option buttons so that each shows a title line followed by a smaller,
     * differently coloured subtitle line; it runs once, from onViewCreated.
     */
    private fun setUpActionButtons() {
        val mainContainer: RelativeLayout =
            requireView().findViewById(ViewIds.createAdjustmentTripButtonLayout)
        // Gives the container of the option buttons a white background with a transparent stroke.
        textStyler.updateView(
            mainContainer,
            backgroundColorId = R.color.White,
            strokeColorId = R.color.Transparent
        )
        // The dimension is resolved into a TypedValue and read as a plain float, which both
        // buttons then use as their line spacing multiplier with zero extra spacing.
        val textSize = TypedValue()
        resources.getValue(R.dimen.standard_subtitle_text_line_spacing, textSize, true)

        // Create adjustment trip button
        val yesButton: Button = requireView().findViewById(ViewIds.createAdjustmentTripButton)
        yesButton.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.StandardGoldColor)
        )
        yesButton.setLineSpacing(0.0F, textSize.float)
        // The create-adjustment button takes the alert_dialog_yes title and the create-adjustment
        // subtitle, joined by a newline.
        val noButtonTextTitle = normalize("alert_dialog_yes")
        val noButtonTextSubtitle = normalize("calibrate_odometer_option_create_adjustment_trip")
        val noText = noButtonTextTitle + "\n" + noButtonTextSubtitle
        val spannableNoText = SpannableStringBuilder(noText)
        // Locates the subtitle inside the joined text; with a 3-character title the subtitle
        // starts at 4, just after the newline, and a 20-character subtitle ends at 24. indexOf
        // returns the first match, so a subtitle that also appears inside the title would be
        // spanned there instead.
        val indexOfSubtitle = noText.indexOf(noButtonTextSubtitle, 0)
        val indexOfSubtitleEnd = indexOfSubtitle + noButtonTextSubtitle.length
        // The spans are applied only when the subtitle is found; otherwise the button keeps the
        // unstyled joined text.
        if (indexOfSubtitle >= 0 && indexOfSubtitleEnd <= noText.length) {
            val subtitleColor =
                ContextCompat.getColor(requireContext(), R.color.standard_text_color)
            spannableNoText.setSpan(
                ForegroundColorSpan(subtitleColor),
                indexOfSubtitle,
                indexOfSubtitleEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // AbsoluteSizeSpan takes pixels, which getDimensionPixelSize supplies, so only the
            // subtitle shrinks while the title keeps the button's own text size.
            spannableNoText.setSpan(
                AbsoluteSizeSpan(
                    resources.getDimensionPixelSize(R.dimen.standard_subtext_text_size)
                ),
                indexOfSubtitle,
                indexOfSubtitleEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Assigning the builder keeps its spans in the button text.
        yesButton.text = spannableNoText

        // Spread existing trips button
        val noButton: Button = requireView().findViewById(ViewIds.spreadExistingTripsButton)
        // The spread button uses the alert_dialog_no title and lighter title and subtitle colours
        // than the create-adjustment button.
        noButton.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.standard_subtitle_lighted_color
            )
        )
        noButton.setLineSpacing(0.0F, textSize.float)
        val yesButtonTextTitle = normalize("alert_dialog_no")
        val yesButtonTextSubtitle =
            normalize("calibrate_odometer_option_spread_existing_trips")
        val yesText = yesButtonTextTitle + "\n" + yesButtonTextSubtitle
        val spannableYesText = SpannableStringBuilder(yesText)
        val indexOfYesSubtitle = yesText.indexOf(yesButtonTextSubtitle, 0)
        val indexOfYesSubtitleEnd = indexOfYesSubtitle + yesButtonTextSubtitle.length
        // Same guard as above: if the subtitle is not found, the text stays unstyled.
        if (indexOfYesSubtitle >= 0 && indexOfYesSubtitleEnd <= yesText.length) {
            val subtitleColor =
                ContextCompat.getColor(requireContext(), R.color.standard_text_lighted_color)
            spannableYesText.setSpan(
                ForegroundColorSpan(subtitleColor),
                indexOfYesSubtitle,
                indexOfYesSubtitleEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableYesText.setSpan(
                AbsoluteSizeSpan(
                    resources.getDimensionPixelSize(R.dimen.standard_subtext_text_size)
                ),
                indexOfYesSubtitle,
                indexOfYesSubtitleEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        noButton.text = spannableYesText
    }

    /**
     * Layout for the create-adjustment case: the difference is shown in the primary colour, the
     * message row and the confirm row are hidden, and only the two option buttons remain.
     */
    private fun showCreateAdjustment(mileageDifference: String, dateTime: Date?) {
        showDifference(mileageDifference, R.color.primary_color, dateTime)
        val centralMessageFrame: RelativeLayout =
            requireView().findViewById(ViewIds.odometerContainerLayout)
        // The odometer frame gets a transparent background and a muted border; the not-allowed
        // layout uses the error colour here instead.
        textStyler.updateView(
            centralMessageFrame,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.deemphasized_color,
            strokeWidthId = R.dimen.calibrate_odometer_edit_text_border_width
        )
        val messageFrame: LinearLayout = requireView().findViewById(ViewIds.messageLayout)
        messageFrame.setVisibility(View.GONE)
        val calibrateOdometerActionButtons: RelativeLayout =
            requireView().findViewById(ViewIds.confirmButtonLayout)
        calibrateOdometerActionButtons.setVisibility(View.GONE)
        val calibrateOdometerButtons: LinearLayout =
            requireView().findViewById(ViewIds.adjustmentTripLayout)
        calibrateOdometerButtons.setVisibility(View.VISIBLE)
    }

    /**
     * Layout used when the difference will be spread: it shows the spreading message and the
     * confirm row and hides the option buttons, the reverse of showCreateAdjustment.
     */
    private fun showSpreadingDifference(differenceRepresentation: String, dateTime: Date?) {
        showDifference(differenceRepresentation, R.color.primary_color, dateTime)
        val centralMessageFrame: RelativeLayout =
            requireView().findViewById(ViewIds.odometerContainerLayout)
        textStyler.updateView(
            centralMessageFrame,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.deemphasized_color,
            strokeWidthId = R.dimen.calibrate_odometer_edit_text_border_width
        )
        val text: TextView = requireView().findViewById(ViewIds.messageTextView)
        textStyler.updateTextView(
            text,
            TextStyle.subtext,
            normalize("calibrate_odometer_spreading_difference_message")
        )
        val messageFrame: LinearLayout = requireView().findViewById(ViewIds.messageLayout)
        messageFrame.setVisibility(View.VISIBLE)
        val calibrateOdometerActionButtons: RelativeLayout =
            requireView().findViewById(ViewIds.confirmButtonLayout)
        calibrateOdometerActionButtons.setVisibility(View.VISIBLE)
        val calibrateOdometerButtons: LinearLayout =
            requireView().findViewById(ViewIds.adjustmentTripLayout)
        calibrateOdometerButtons.setVisibility(View.GONE)
    }

    /**
     * While the view model reports loading, both actionable buttons are replaced by progress bars.
     * The spread button is removed from the layout, while the confirm button stays in place but is
     * disabled and its text is shrunk to zero, so only its progress bar shows.
     */
    private fun showLoading() {
        val progressBar: ProgressBar =
            requireView().findViewById(ViewIds.spreadExistingTripsProgressBar)
        progressBar.setVisibility(View.VISIBLE)
        val noButton: Button = requireView().findViewById(ViewIds.spreadExistingTripsButton)
        noButton.setVisibility(View.GONE)
        val progressBar2: ProgressBar = requireView().findViewById(ViewIds.confirmProgressBar)
        progressBar2.setVisibility(View.VISIBLE)
        val yesButton: Button = requireView().findViewById(ViewIds.confirmButton)
        yesButton.setEnabled(false)
        // The one-argument setTextSize uses scaled pixels; a size of zero hides the label in any
        // unit.
        yesButton.setTextSize(0.0F)
    }

    /**
     * Undoes showLoading. handleLoading also calls it for false and null, so it must cause no harm
     * when nothing was loading.
     */
    private fun hideLoading() {
        val progressBar: ProgressBar =
            requireView().findViewById(ViewIds.spreadExistingTripsProgressBar)
        progressBar.setVisibility(View.GONE)
        val noButton: Button = requireView().findViewById(ViewIds.spreadExistingTripsButton)
        noButton.setVisibility(View.VISIBLE)
        val progressBar2: ProgressBar = requireView().findViewById(ViewIds.confirmProgressBar)
        progressBar2.setVisibility(View.GONE)
        val yesButton: Button = requireView().findViewById(ViewIds.confirmButton)
        yesButton.setEnabled(true)
        // getDimension returns pixels, so the size is restored with COMPLEX_UNIT_PX; this keeps it
        // from being scaled a second time as sp.
        yesButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size)
        )
    }

    /**
     * Same visibilities as showSpreadingDifference, but the message key is the one for having no
     * trips to spread the difference over.
     */
    private fun showNoTripsToSpread(
        mileageDifference: String,
        dateTime: Date?
    ) {
        showDifference(mileageDifference, R.color.primary_color, dateTime)
        val centralMessageFrame: RelativeLayout =
            requireView().findViewById(ViewIds.odometerContainerLayout)
        textStyler.updateView(
            centralMessageFrame,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.deemphasized_color,
            strokeWidthId = R.dimen.calibrate_odometer_edit_text_border_width
        )
        val text: TextView = requireView().findViewById(ViewIds.messageTextView)
        textStyler.updateTextView(
            text,
            TextStyle.subtext,
            normalize("calibrate_odometer_no_trips_to_spread_difference_message")
        )
        val messageFrame: LinearLayout = requireView().findViewById(ViewIds.messageLayout)
        messageFrame.setVisibility(View.VISIBLE)
        val calibrateOdometerActionButtons: RelativeLayout =
            requireView().findViewById(ViewIds.confirmButtonLayout)
        calibrateOdometerActionButtons.setVisibility(View.VISIBLE)
        val calibrateOdometerButtons: LinearLayout =
            requireView().findViewById(ViewIds.adjustmentTripLayout)
        calibrateOdometerButtons.setVisibility(View.GONE)
    }

    /**
     * Layout for a difference that cannot be applied: the difference and the frame border use the
     * error colour, and the message embeds a tappable contact-support phrase.
     */
    private fun showNotAllowed(mileageDifference: String, dateTime: Date?) {
        showDifference(mileageDifference, R.color.error_color, dateTime)
        val centralMessageFrame: RelativeLayout =
            requireView().findViewById(ViewIds.odometerContainerLayout)
        textStyler.updateView(
            centralMessageFrame,
            backgroundColorId = R.color.Transparent,
            strokeColorId = R.color.error_color,
            strokeWidthId = R.dimen.calibrate_odometer_edit_text_border_width
        )
        // The same lowercased string is both formatted into the message and given as the highlight
        // text, so the highlight receives exactly the text that appears in the message.
        val tapToContactText: String =
            normalize("contact_support").lowercase(Locale.getDefault())
        val messageText: String = String.format(
            normalize("calibrate_odometer_spreading_difference_not_allowed_message"),
            tapToContactText
        )
        val text: TextView = requireView().findViewById(ViewIds.messageTextView)
        // Tapping the highlighted phrase calls prepareShareText; the value the view model then
        // emits on shareTextEvent reaches handlePhoneCall through observeViewModel.
        textStyler.updateTextView(
            text, TextStyle.subtext,
            messageText,
            listOf(
                HighlightedText(
                    text = tapToContactText,
                    colorId = R.color.StandardGoldColor,
                    shouldBold = true,
                    action = { calculatorViewModel.prepareShareText() }
                )
            )
        )
        val messageFrame: LinearLayout = requireView().findViewById(ViewIds.messageLayout)
        messageFrame.setVisibility(View.VISIBLE)
        val calibrateOdometerActionButtons: RelativeLayout =
            requireView().findViewById(ViewIds.confirmButtonLayout)
        calibrateOdometerActionButtons.setVisibility(View.VISIBLE)
        val calibrateOdometerButtons: LinearLayout =
            requireView().findViewById(ViewIds.adjustmentTripLayout)
        calibrateOdometerButtons.setVisibility(View.GONE)
    }

    /**
     * Fills the difference line. With a date, the message takes two format arguments, the
     * difference and the date formatted as dd/MM/yyyy, HH:mm, and both are highlighted in bold:
     * the difference in the caller's colour and the date always in the primary colour. Without a
     * date, a one-argument message is used and only the difference is highlighted.
     */
    private fun showDifference(
        spreadDifferenceRepresentation: String,
        spreadDifferenceColorId: Int,
        dateTime: Date?
    ) {
        val text: String
        val highlightedTexts: List<HighlightedText>
        if (dateTime != null) {
            val formattedDateTime: String = formatDate(
                dateTime,
                "dd/MM/yyyy, HH:mm"
            )
            text = String.format(
                normalize("calibrate_odometer_confirmation_difference_per_date_message"),
                spreadDifferenceRepresentation,
                formattedDateTime
            )
            highlightedTexts = listOf(
                HighlightedText(
                    text = spreadDifferenceRepresentation,
                    colorId = spreadDifferenceColorId,
                    shouldBold = true
                ),
                HighlightedText(
                    text = formattedDateTime,
                    colorId = R.color.primary_color,
                    shouldBold = true
                )
            )
        } else {
            text = String.format(
                normalize("calibrate_odometer_confirmation_difference_message"),
                spreadDifferenceRepresentation
            )
            highlightedTexts = listOf(
                HighlightedText(
                    text = spreadDifferenceRepresentation,
                    colorId = spreadDifferenceColorId,
                    shouldBold = true
                )
            )
        }
        // Writes to the difference text view; the summary from the view model goes to the separate
        // odometer text view.
        val title: TextView = requireView().findViewById(ViewIds.differenceTextView)
        textStyler.updateTextView(
            title, TextStyle.text, text, highlightedTexts
        )
    }

    private fun setSummaryText(summaryText: String) {
        val subtitle: TextView = requireView().findViewById(ViewIds.odometerTextView)
        subtitle.text = summaryText
    }

    /**
     * Binds every view model stream to viewLifecycleOwner, so the observers stop when the view is
     * destroyed and the handlers' view lookups find a view. Four streams choose the layout:
     * onCalibrate shows spreading, onUpdateRegister shows not allowed, onUpdateRegisterNoTrips
     * shows no trips, and onCreateAdjustment shows the options. Each of these sets all three row
     * visibilities, so whichever fired last decides what is visible.
     */
    private fun observeViewModel() {
        calculatorViewModel.summaryText.observe(viewLifecycleOwner) { summary ->
            renderSummary(summary)
        }
        calculatorViewModel.onError.observe(viewLifecycleOwner) { error ->
            showError(error)
        }
        calculatorViewModel.onCalibrate.observe(viewLifecycleOwner) { state ->
            handleCalibrate(state)
        }
        calculatorViewModel.onUpdateRegister.observe(viewLifecycleOwner) { state ->
            handleNotAllowed(state)
        }
        calculatorViewModel.onUpdateRegisterNoTrips.observe(viewLifecycleOwner) { state ->
            handleNoTrips(state)
        }
        calculatorViewModel.onCreateAdjustment.observe(viewLifecycleOwner) { state ->
            handleCreateAdjustment(state)
        }
        calculatorViewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            handleLoading(loading)
        }
        calculatorViewModel.shareTextEvent.observe(viewLifecycleOwner) { text ->
            handlePhoneCall(text)
        }
        calculatorViewModel.unpluggedResult.observe(viewLifecycleOwner) { result ->
            handleSubmit(result)
        }
        calculatorViewModel.tripResult.observe(viewLifecycleOwner) { result ->
            handleApply(result)
        }
    }

    /**
     * A null summary is shown as an empty string instead of failing.
     */
    private fun renderSummary(summary: String?) {
        setSummaryText(summary.orEmpty())
    }

    private fun showError(error: Throwable) {
        errorHandler.handleError(requireContext(), error, null)
    }

    private fun handleCalibrate(state: OdometerCalibrationConfirmationState) {
        showSpreadingDifference(
            differenceRepresentation = state.odometerDifferenceRepresentation,
            dateTime = state.date
        )
    }

    private fun handleNotAllowed(state: OdometerCalibrationConfirmationState) {
        showNotAllowed(
            mileageDifference = state.odometerDifferenceRepresentation,
            dateTime = state.date
        )
    }

    private fun handleNoTrips(state: OdometerCalibrationConfirmationState) {
        showNoTripsToSpread(
            mileageDifference = state.odometerDifferenceRepresentation,
            dateTime = state.date
        )
    }

    private fun handleCreateAdjustment(state: OdometerCalibrationConfirmationState) {
        showCreateAdjustment(
            mileageDifference = state.odometerDifferenceRepresentation,
            dateTime = state.date
        )
    }

    /**
     * Only true shows loading; false and null both restore the buttons.
     */
    private fun handleLoading(loading: Boolean?) {
        if (loading == true) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * The value from shareTextEvent is passed unchanged to makePhoneCall, which is inherited from
     * the base sheet.
     */
    private fun handlePhoneCall(phoneNumber: String) {
        makePhoneCall(phoneNumber)
    }

    /**
     * Results from unpluggedResult go to onSubmit together with the calibration option; results
     * from tripResult go to onApply without it.
     */
    private fun handleSubmit(result: OdometerCalibrationResult) {
        callbacks?.onSubmit(
            result.currentOdometer,
            result.newOdometer,
            result.odometerCalibrationOption,
            result.isOngoingTrip
        )
    }

    private fun handleApply(result: OdometerCalibrationResult) {
        callbacks?.onApply(
            result.currentOdometer,
            result.newOdometer,
            result.isOngoingTrip
        )
    }

    /**
     * Sets the fixed labels once; the unit label is always the km string.
     */
    private fun setUpTexts() {
        val title: TextView = requireView().findViewById(ViewIds.titleTextView)
        textStyler.updateTextView(
            title,
            TextStyle.title,
            normalize("calibrate_odometer_title")
        )
        val subtitle: TextView = requireView().findViewById(ViewIds.adjustmentTripMessageTextView)
        textStyler.updateTextView(
            subtitle,
            TextStyle.subtitle,
            normalize("calibrate_odometer_option_adjustment_trip_by_unplugged_message")
        )
        val unity: TextView = requireView().findViewById(ViewIds.unitTextView)
        unity.text = normalize("km")
        val cancelButton: Button = requireView().findViewById(ViewIds.cancelButton)
        cancelButton.text = normalize("cancel")
        val confirmButton: Button = requireView().findViewById(ViewIds.confirmButton)
        confirmButton.text = normalize("confirm")
    }

    /**
     * Wires the four buttons; each listener ignores the clicked view and delegates either to the
     * view model or to callbacks.
     */
    private fun setUpClickListeners() {
        val cancelButton: Button = requireView().findViewById(ViewIds.cancelButton)
        cancelButton.setOnClickListener { onCancelClick(it) }

        val confirmButton: Button = requireView().findViewById(ViewIds.confirmButton)
        confirmButton.setOnClickListener { onConfirmClick(it) }

        val createAdjustmentButton: Button =
            requireView().findViewById(ViewIds.createAdjustmentTripButton)
        createAdjustmentButton.setOnClickListener { onCreateAdjustmentClick(it) }

        val spreadButton: Button = requireView().findViewById(ViewIds.spreadExistingTripsButton)
        spreadButton.setOnClickListener { onSpreadClick(it) }
    }

    /**
     * Cancel asks callbacks to reset instead of dismissing the sheet here.
     */
    private fun onCancelClick(view: View) {
        callbacks?.onReset()
    }

    /**
     * Confirm starts the view model's calculation, and the loading and result streams then drive
     * the sheet.
     */
    private fun onConfirmClick(view: View) {
        calculatorViewModel.startCalculation()
    }

    /**
     * The create-adjustment option calls done, and the spread option calls applyLastTrip; their
     * outcomes come back through the observed streams.
     */
    private fun onCreateAdjustmentClick(view: View) {
        calculatorViewModel.done()
    }

    private fun onSpreadClick(view: View) {
        calculatorViewModel.applyLastTrip()
    }

    /**
     * Hiding the sheet is reported to callbacks as a cancel.
     */
    override fun onSheetHidden() {
        callbacks?.onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        val view = inflater.inflate(
            R.layout.calibrate_odometer_confirmation_fragment,
            container,
            false
        )
        makeParentTransparent(view)
        return view
    }

    /**
     * Order matters: views are filled and styled first, then observers are attached, and only then
     * are the input set and the summary published, so those emissions find both the observers and
     * the views ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTexts()
        setUpClickListeners()
        setUpActionButtons()
        observeViewModel()
        // The fragment arguments are turned into the view model input on every view creation, so a
        // recreated view sets the input again.
        calculatorViewModel.setInput(CalibrateOdometerNavigator.readConfirmationInput(arguments))
        calculatorViewModel.publishSummary()
    }

}
