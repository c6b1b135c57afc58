/*
 * Shows a bottom sheet where the user divides a total distance into work and private parts with
 * two number fields and a seek bar, then asks the view model to save the split. onViewCreated sets
 * things up in a fixed order: connection subscription, texts, listeners, inputs, LiveData
 * observers, and finally the navigation arguments plus setSplitTotal. User edits go to the view
 * model, and its totalValue and splitLiveData come back to rewrite the fields and the seek bar.
 * The shared updating flag stops those programmatic writes from being sent back as user edits, and
 * results, cancel and sheet-hidden events go to the optional ResultListener.
 */
package com.tortevio.unified.mvvm.common.odometer.calibrateodometeradjustmenttrip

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
import android.widget.SeekBar
import android.widget.TextView
import app.calibration.CalibrateOdometerNavigator
import com.tortevio.vallevel.R
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import connection.ConnectionMonitor
import connection.ConnectionState
import app.errorhandling.ErrorHandler
import app.format.DistanceFormatter
import app.format.NumberParser
import app.format.PercentFormats
import app.i18n.moveCursorToEnd
import i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.journal.viewmodel.MileageViewModel
import app.journal.viewmodel.ResultListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler

public class CalibrateOdometerAdjustmentTripFragment : CustomBottomSheetDialogFragment() {

    /**
     * Obtained through Koin's viewModel delegate; it holds the total and the split that the
     * observers below render.
     */
    val viewModel: MileageViewModel by viewModel()

    val errorHandler: ErrorHandler by inject()

    private val textStyler: TextStyler by inject()

    /**
     * Null until setListener is called; every callback goes through a safe call, so events that
     * arrive while it is null are dropped.
     */
    private var listener: ResultListener? = null

    /**
     * Set in subscribeToOpenState and released in disposeSubscription.
     */
    private var subscription: Disposable? = null

    /**
     * True only while the fragment writes into the EditTexts itself; both text watchers return
     * early then, so setText in showDistances does not call setSplitLeft or setSplitRight again.
     */
    private var updating = false

    /**
     * The listener is read at event time, so it can be set before or after the view is created.
     */
    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater
            .inflate(
                R.layout.calibrate_odometer_adjustment_trip_fragment,
                container,
                false
            )

        makeParentTransparent(view)

        return view
    }

    override fun onDestroyView() {
        disposeSubscription()

        super.onDestroyView()
    }

    /**
     * Disposes a second time after onDestroyView; in RxJava, disposing an already disposed
     * Disposable has no effect.
     */
    override fun onDestroy() {
        super.onDestroy()

        disposeSubscription()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after the view exists, because the connection callbacks call requireView through
        // hideContent and showContent.
        subscribeToOpenState()

        bindTexts()
        setupListeners()

        setupInputs()

        observeViewModel()

        // Applied last, once every listener and observer is registered, so the values these calls
        // produce are rendered.
        viewModel.applyRecord(CalibrateOdometerNavigator.readAdjustmentTripInput(arguments))
        viewModel.setSplitTotal()
    }

    private fun observeViewModel() {
        // Observers use the view lifecycle as owner, so they are removed when the view is
        // destroyed.
        viewModel.totalValue.observe(viewLifecycleOwner) { totalDistance ->
            showTotalDistance(totalDistance)
        }

        viewModel.splitLiveData.observe(viewLifecycleOwner) { distances ->
            showDistances(distances.workDistance, distances.privateDistance)
        }

        viewModel.errorEvents.observe(viewLifecycleOwner) { error ->
            activity?.let { activity -> errorHandler.handleError(activity, error, null) }
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                showProgress()
            } else {
                hideProgress()
            }
        }

        viewModel.resultEvents.observe(viewLifecycleOwner) { result ->
            listener?.onResult(
                newOdometer = result!!.newOdometer,
                adjustmentTripsCount = result.adjustmentTripsCount,
                isOngoingTrip = result.isOngoingTrip
            )
        }
    }

    private fun setupListeners() {
        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            listener?.onCancel2()
        }
        requireView().findViewById<Button>(R.id.createButton).setOnClickListener {
            viewModel.saveSplits()
        }

        requireView().findViewById<EditText>(R.id.workDistanceKmEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Skips changes caused by showDistances or setupInputs, so only user typing is
                // reported.
                if (updating) return

                val value = s.toString().trim()
                // If NumberParser.parseInteger returns null, the view model receives 0 instead, so
                // the split is still updated.
                viewModel.setSplitLeft(NumberParser.parseInteger(value) ?: 0)
            }
        })

        requireView().findViewById<EditText>(R.id.privateDistanceKmEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updating) return

                val value = s.toString().trim()
                // Same handling as the work field, but it reports the private part through
                // setSplitRight.
                viewModel.setSplitRight(NumberParser.parseInteger(value) ?: 0)
            }
        })

        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set in code by updateSeekBar reports fromUser as false, so only drags
                // are sent and the seek bar does not echo its own updates.
                if (fromUser) {
                    viewModel.setLeftSplit(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    private fun setupInputs() {
        // Any text event fired while the fields are being configured is ignored by the watchers.
        updating = true

        requireView().findViewById<EditText>(R.id.workDistanceKmEditText).apply {
            // Numeric password variation gives a digits-only keypad; the transformation keeps the digits visible
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            transformationMethod = SingleLineTransformationMethod.getInstance()

            textStyler.updateView(
                requireView().findViewById<RelativeLayout>(R.id.workDistanceKmContainerLayout),
                R.color.Transparent,
                R.color.secondary_color
            )
        }

        // Uses the same digits-only keypad and visible-text setup as the work field.
        requireView().findViewById<EditText>(R.id.privateDistanceKmEditText).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            transformationMethod = SingleLineTransformationMethod.getInstance()

            textStyler.updateView(
                requireView().findViewById<RelativeLayout>(R.id.privateDistanceKmContainerLayout),
                R.color.Transparent,
                R.color.secondary_color
            )
        }

        updating = false
    }

    private fun bindTexts() {
        textStyler.updateTextView(
            requireView().findViewById<TextView>(R.id.titleTextView),
            TextStyle.title,
            normalize("calibrate_odometer_title")
        )

        textStyler.updateTextView(
            requireView().findViewById<TextView>(R.id.secondaryMessageTextView),
            TextStyle.text,
            normalize("calibrate_odometer_adjustment_trip_secondary_message")
        )

        // Both fields take whole kilometres, so each unit label shows the same localized text.
        requireView().findViewById<TextView>(R.id.workUnitTextView).text = normalize("km")
        requireView().findViewById<TextView>(R.id.privateUnitTextView).text = normalize("km")

        requireView().findViewById<Button>(R.id.cancelButton).text = normalize("cancel")
        requireView().findViewById<Button>(R.id.createButton).text = normalize("calibrate_odometer_create_trip")
    }

    private fun subscribeToOpenState() {
        // A new monitor is made for each created view; results are delivered on the main thread
        // because the handler changes view visibility.
        val connectionMonitor = ConnectionMonitor(requireActivity())
        val observable = connectionMonitor
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        subscription = observable.subscribe { connectionStateEvent ->
            if (connectionStateEvent.state == ConnectionState.OPEN) {
                hideContent()
            } else {
                showContent()
            }
        }
    }

    private fun disposeSubscription() {
        // Called from onDestroyView and onDestroy so the monitor stops calling into a view that no
        // longer exists.
        subscription?.dispose()
    }

    /**
     * Sets the seek bar's maximum to the total and starts it at the midpoint, for example 25 km
     * gives a maximum of 25 and a progress of 12 by integer division; splitLiveData later moves it
     * to the real work distance.
     */
    private fun showTotalDistance(totalDistance: Int) {
        val formattedDistance = DistanceFormatter.formatKilometers(
            totalDistance.toDouble()
        )
        // The formatted distance is put into the localized message and is also passed as
        // HighlightedText, so that same substring gets the title color.
        val text = String.format(normalize("calibrate_odometer_adjustment_trip_message"), formattedDistance)

        textStyler.updateTextView(
            requireView().findViewById<TextView>(R.id.messageTextView),
            TextStyle.text,
            text,
            listOf(
                HighlightedText(
                    text = formattedDistance,
                    colorId = R.color.standard_title_color,
                )
            )
        )

        requireView().findViewById<SeekBar>(R.id.seekBar).max = totalDistance

        updateSeekBar(totalDistance / 2)
    }

    private fun showDistances(workDistance: Int, privateDistance: Int) {
        // The percentages come from the two parts, for example work 30 and private 10 give a total
        // of 40, 75.0 percent work and 25.0 percent private; the private share is 100 minus the
        // work share, so the two always sum to 100.
        val total = workDistance + privateDistance

        val workPercent = (workDistance.toDouble() / total) * 100.0
        val privatePercent = 100.0 - workPercent

        // setText fires the text watchers, and this flag makes them ignore the change, so
        // rendering does not feed back into the view model.
        updating = true

        requireView().findViewById<EditText>(R.id.workDistanceKmEditText).apply {
            setText(NumberParser.formatInteger(workDistance))
            // Keeps the cursor after the last digit when the text is replaced while the user is
            // typing.
            moveCursorToEnd()
        }

        requireView().findViewById<EditText>(R.id.privateDistanceKmEditText).apply {
            setText(NumberParser.formatInteger(privateDistance))
            moveCursorToEnd()
        }

        updating = false

        requireView().findViewById<TextView>(R.id.workTitleTextView).text =
            "${normalize("work_title")} ${PercentFormats.formatPercent(workPercent)}"

        requireView().findViewById<TextView>(R.id.privateTitleTextView).text =
            "${normalize("private_title")} ${PercentFormats.formatPercent(privatePercent)}"

        // With the maximum set to the total in showTotalDistance, the thumb position matches the
        // work share.
        updateSeekBar(workDistance)
    }

    private fun updateSeekBar(progress: Int) {
        requireView().findViewById<SeekBar>(R.id.seekBar).progress = progress
    }

    /**
     * Called when the sheet is hidden, and tells the listener that the flow is finished.
     */
    override fun onSheetHidden() {
        listener?.onFinish()
    }

    /**
     * Disabling the button blocks another saveSplits call while saving; a text size of 0 hides the
     * label so that only the spinner is visible.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.createButton).apply {
            isEnabled = false
            textSize = 0F
        }
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<Button>(R.id.createButton).apply {
            isEnabled = true
            // getDimension returns pixels, so the size is restored with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.standard_button_text_size)
            )
        }
    }

    /**
     * Only the content layout is hidden, so the sheet itself stays open while the connection state
     * is OPEN.
     */
    private fun hideContent() {
        requireView().findViewById<LinearLayout>(R.id.contentLayout).visibility = View.GONE
    }

    private fun showContent() {
        requireView().findViewById<LinearLayout>(R.id.contentLayout).visibility = View.VISIBLE
    }

}
