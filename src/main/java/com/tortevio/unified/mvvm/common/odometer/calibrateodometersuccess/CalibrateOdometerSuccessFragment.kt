/*
 * Shows the result of a successful odometer calibration in a bottom sheet. After the layout is
 * inflated, onViewCreated sets the fixed texts, the OK click handler and the container styling. It
 * then subscribes to the view model's distance, date and status streams. Only after that does it
 * pass the navigation arguments to applyOdometerData, so the observers are already registered when
 * the data is applied. Pressing OK and hiding the sheet are both reported to the optional
 * listener, and nothing is reported while it is null.
 */
package com.tortevio.unified.mvvm.common.odometer.calibrateodometersuccess

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.calibration.CalibrateOdometerNavigator
import odometer2.OdometerListener
import odometer2.OdometerViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import app.util.DateFormatter
import i18n.formatDate
import i18n.normalize
import java.util.Date
import kotlinx.android.synthetic.main.calibrate_odometer_success_fragment.*
import app.format.NumberParser
import app.format.NumberRounding
import app.machines3.OdometerAdjustmentStatus
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler

class CalibrateOdometerSuccessFragment : CustomBottomSheetDialogFragment() {

    val viewModel: OdometerViewModel by viewModel()
    private val textStyler: TextStyler by inject()

    private fun bindObservers() {
        viewModel.getDistance().observe(this) { newOdometer -> showOdometerValue(newOdometer) }
        viewModel.getDate().observe(this) { date -> showCalibrationDate(date) }
        viewModel.getOdometerState().observe(this) { status ->
            showStatusMessage(
                status.odometerCalibrationSuccessType,
                status.adjustmentTripsCount
            )
        }
    }

    /**
     * Set from outside the fragment; both onConfirmed and onDismissed are skipped through the safe
     * call while it is null.
     */
    var listener: OdometerListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflatedView =
            inflater.inflate(R.layout.calibrate_odometer_success_fragment, container, false)

        makeParentTransparent(inflatedView)

        return inflatedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindTexts()
        setupClickListeners()
        styleContainer()
        bindObservers()
        // The success input is read from the fragment arguments by the navigator; the view model
        // then drives the three observers registered just above.
        viewModel.applyOdometerData(CalibrateOdometerNavigator.readSuccessInput(arguments))
    }

    private fun bindTexts() {
        textStyler.updateTextView(
            titleTextView,
            TextStyle.title,
            normalize("calibrate_odometer_success_title")
        )
        unitTextView.text = normalize("km")
        okButton.text = normalize("alert_dialog_ok")
    }

    private fun setupClickListeners() {
        okButton.setOnClickListener { listener?.onConfirmed() }
    }

    private fun styleContainer() {
        textStyler.updateView(
            odometerContainerLayout,
            R.color.Transparent,
            R.color.success_color,
            R.dimen.calibrate_odometer_edit_text_border_width
        )
    }

    /**
     * With a null date, the current-odometer message is used instead and formattedDate stays null,
     * so the highlight entry falls back to an empty string.
     */
    private fun showCalibrationDate(date: Date?) {
        var formattedDate: String? = null
        val message: String
        if (date != null) {
            // Day, month and year, then a 24-hour time, which is inserted into the per-date
            // message through format.
            formattedDate = formatDate(date, "dd/MM/yyyy, HH:mm")
            message =
                normalize("calibrate_odometer_per_date_odometer").format(formattedDate)
        } else {
            message =
                normalize("calibrate_odometer_current_odometer")
        }
        // The formatted date is shown highlighted inside the message
        textStyler.updateTextView(
            messageTextView,
            TextStyle.text,
            message,
            listOf(
                HighlightedText(
                    formattedDate ?: "",
                    R.color.primary_color,
                    true
                )
            )
        )
    }

    /**
     * The distance is rounded to zero decimal places before it is formatted, so the view only ever
     * shows a whole number.
     */
    private fun showOdometerValue(odometer: Double) {
        val formattedOdometer = NumberParser.formatDouble(
            NumberRounding.round(odometer, 0)
        )
        odometerTextView.text = formattedOdometer
    }

    /**
     * Turns the adjustment status into a message and a text color. Only odometerRegisterUpdated
     * uses the standard text color; every other branch uses the success color.
     */
    private fun showStatusMessage(status: OdometerAdjustmentStatus, trips: Int) {
        val message: String
        val color: Int
        when (status) {
            OdometerAdjustmentStatus.odometerRegisterUpdated -> {
                message = normalize("calibrate_odometer_success_register_updated")
                color = R.color.standard_text_color
            }
            OdometerAdjustmentStatus.odometerDifferenceSpread -> {
                message =
                    normalize("calibrate_odometer_success_trips_calibrated")
                color = R.color.success_color
            }
            OdometerAdjustmentStatus.adjustmentTripCreated -> {
                // The singular key is chosen only when trips is exactly 1. For example, trips = 3
                // picks the plural key and fills it with 3 and the month name.
                val key =
                    if (trips == 1) "calibrate_odometer_success_trip_added" else "calibrate_odometer_success_trips_added"
                // The month comes from the current date at display time, not from the calibration
                // date.
                val monthName = DateFormatter.format(Date(), "MMMM")
                message = normalize(key).format(trips, monthName)
                color = R.color.success_color
            }
            // A confirmed existing odometer, and any status not listed above, produces an empty
            // message, so the view is hidden below.
            OdometerAdjustmentStatus.existingOdometerConfirmed -> {
                message = ""
                color = R.color.success_color
            }
            else -> {
                message = ""
                color = R.color.success_color
            }
        }
        textStyler.updateTextView(
            statusTextView,
            TextStyle.subtext,
            message,
            emptyList(),
            color
        )

        // GONE rather than INVISIBLE, so an empty status takes no space in the layout.
        if (message.isEmpty()) {
            statusTextView.visibility = View.GONE
        } else {
            statusTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Dismissal is reported separately from confirmation, so the listener receives onDismissed
     * whenever the sheet hides, whether or not OK was pressed first.
     */
    override fun onSheetHidden() {
        listener?.onDismissed()
    }
}
