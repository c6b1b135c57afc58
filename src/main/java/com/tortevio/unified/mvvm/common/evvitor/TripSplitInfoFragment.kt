/*
 * Shows the info panel of the trip split screen: each trip part's usage type, distance and time,
 * with a 24-hour time picker that chooses the split point. It reads the activity-wide
 * TripSplitViewModel. canSplitLive enables the type buttons, splitTypesLive sets each column's
 * icon, background, label and distance colour, and mapStateLive fills in the distances and times
 * and moves the picker. Picker changes go back through selectPointByTime, and the three buttons
 * call swapSplitTypes and the two toggles. A UTC Calendar and the ignoreTimeChanges flag sit
 * between the picker and the view model, so setting the picker from code sends no new split time
 * back.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.common.evvitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import app.i18n.formatDate
import display.DisplayMetricsUtils
import app.format.DistanceFormatter
import app.mapping.TripFormatting
import app.map.markers.MarkerIconFactory
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import app.tripsplit.TripSplitContainer
import app.tripsplit.TripSplitViewModel
import app.tripsplit.TripTypesState
import app.fleet2.UsageType
import app.util.DensityUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class TripSplitInfoFragment : Fragment() {
    /**
     * Resolved from the activity's view model store, so it is the same instance the host screen
     * uses. NONE mode does no locking, so a first access from more than one thread could resolve
     * it twice.
     */
    private val tripInfoViewModel: TripSplitViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(TripSplitViewModel::class, requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras, scope = getKoinScope())
    }

    private val iconProvider: MarkerIconFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(MarkerIconFactory::class)
    }

    /**
     * Created in initTimePicker and set to UTC. It keeps the date of the last split or end time
     * shown, so a picker change replaces only that date's hour and minute.
     */
    private var calendar: Calendar? = null

    // Suppresses time picker callbacks while the picker is being set programmatically.
    private var ignoreTimeChanges = true

    private fun disableTypeButtons() {
        requireView().findViewById<Button>(ViewIds.firstTypeButton).isEnabled = false
        requireView().findViewById<Button>(ViewIds.secondTypeButton).isEnabled = false
        requireView().findViewById<Button>(ViewIds.swapTypesButton).isEnabled = false
    }

    private fun enableTypeButtons() {
        requireView().findViewById<Button>(ViewIds.firstTypeButton).isEnabled = true
        requireView().findViewById<Button>(ViewIds.secondTypeButton).isEnabled = true
        requireView().findViewById<Button>(ViewIds.swapTypesButton).isEnabled = true
    }

    private fun setupListeners() {
        // The swap button calls swapSplitTypes, the first type button calls toggleSecondSplitType
        // and the second type button calls toggleFirstSplitType.
        requireView().findViewById<Button>(ViewIds.swapTypesButton).setOnClickListener { onFirstButtonClick() }
        requireView().findViewById<Button>(ViewIds.firstTypeButton).setOnClickListener { onSecondButtonClick() }
        requireView().findViewById<Button>(ViewIds.secondTypeButton).setOnClickListener { onThirdButtonClick() }
        requireView().findViewById<TimePicker>(ViewIds.splitTimePicker).setOnTimeChangedListener { view, hour, minute ->
            onTimePickerChanged(view, hour, minute) }
    }

    private fun onFirstButtonClick() {
        tripInfoViewModel.swapSplitTypes()
    }

    private fun onSecondButtonClick() {
        tripInfoViewModel.toggleSecondSplitType()
    }

    private fun onThirdButtonClick() {
        tripInfoViewModel.toggleFirstSplitType()
    }

    private fun onTimePickerChanged(view: TimePicker, hour: Int, minute: Int) {
        // The flag starts true, so every picker change is dropped until mapStateLive has delivered
        // a trip with a time to show.
        if (ignoreTimeChanges) {
            return
        }

        // Example: if the picker shows 09:15 UTC and the user picks 10:40, the calendar becomes
        // 10:40 UTC on the same day, and that instant goes to selectPointByTime. While the
        // calendar is null, null is passed.
        calendar?.set(Calendar.HOUR_OF_DAY, hour)
        calendar?.set(Calendar.MINUTE, minute)
        tripInfoViewModel.selectPointByTime(calendar?.getTime())
    }

    private fun initTimePicker() {
        calendar = Calendar.getInstance()
        // With UTC, the picker's hour and minute are read and written as UTC wall-clock time, both
        // here and in updateTimesAndCosts.
        calendar?.timeZone = TimeZone.getTimeZone("UTC")
        requireView().findViewById<TimePicker>(ViewIds.splitTimePicker).setIs24HourView(true)
        scaleTimePicker()
    }

    private fun updateTripTypes(firstTripType: UsageType, secondTripType: UsageType) {
        // Any type other than workType gets the private icon and background; the first column uses
        // the A icons and the second the B icons.
        if (firstTripType == UsageType.workType) {
            requireView().findViewById<ImageView>(ViewIds.firstTypeImage).setImageBitmap(iconProvider.getWorkAIconNeutral())
            requireView().findViewById<Button>(ViewIds.firstTypeButton).setBackgroundResource(R.drawable.rounded_button_work)
        } else {
            requireView().findViewById<ImageView>(ViewIds.firstTypeImage).setImageBitmap(iconProvider.getPrivateAIconNeutral())
            requireView().findViewById<Button>(ViewIds.firstTypeButton).setBackgroundResource(R.drawable.rounded_button_private)
        }

        if (secondTripType == UsageType.workType) {
            requireView().findViewById<ImageView>(ViewIds.secondTypeImage).setImageBitmap(iconProvider.getWorkBIconNeutral())
            requireView().findViewById<Button>(ViewIds.secondTypeButton).setBackgroundResource(R.drawable.rounded_button_work)
        } else {
            requireView().findViewById<ImageView>(ViewIds.secondTypeImage).setImageBitmap(iconProvider.getPrivateBIconNeutral())
            requireView().findViewById<Button>(ViewIds.secondTypeButton).setBackgroundResource(R.drawable.rounded_button_private)
        }

        requireView().findViewById<Button>(ViewIds.firstTypeButton).setText(TripFormatting.getTripLabelForType(firstTripType))
        requireView().findViewById<Button>(ViewIds.secondTypeButton).setText(TripFormatting.getTripLabelForType(secondTripType))

        // Each distance text takes the colour of its own column's type, so it matches that
        // column's label.
        val firstTripTypeTextColor = TripFormatting.getTypeColor(firstTripType)
        requireView().findViewById<TextView>(ViewIds.firstDistanceText).setTextColor(
            ContextCompat.getColor(requireContext(), firstTripTypeTextColor))

        val secondTripTypeTextColor = TripFormatting.getTypeColor(secondTripType)
        requireView().findViewById<TextView>(ViewIds.secondDistanceText).setTextColor(
            ContextCompat.getColor(requireContext(), secondTripTypeTextColor))
    }

    private fun updateTimesAndCosts(startTime: Date?,
                                    startDistance: Double,
                                    endTime: Date?,
                                    endDistance: Double,
                                    splitTime: Date?) {
        requireView().findViewById<TextView>(ViewIds.firstDistanceText).text = DistanceFormatter.formatKilometers(startDistance)
        requireView().findViewById<TextView>(ViewIds.firstTimeText).text = startTime?.formatDate("HH:mm") ?: ""
        requireView().findViewById<TextView>(ViewIds.secondDistanceText).text = DistanceFormatter.formatKilometers(endDistance)
        requireView().findViewById<TextView>(ViewIds.secondTimeText).text = endTime?.formatDate("HH:mm") ?: ""

        // Without a split time the picker shows the end time.
        val pickerTime = splitTime ?: endTime
        val currentCalendar = calendar
        if (currentCalendar != null && pickerTime != null) {
            currentCalendar.time = pickerTime
            // The flag is raised around the two setters so the picker's own change callbacks are
            // ignored, then cleared. Clearing it also lets user changes through after the first
            // update, and without a time the flag keeps its value.
            ignoreTimeChanges = true
            val timePicker = requireView().findViewById<TimePicker>(ViewIds.splitTimePicker)
            timePicker.currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY)
            timePicker.currentMinute = currentCalendar.get(Calendar.MINUTE)
            ignoreTimeChanges = false
        }
    }

    private fun observeViewModel() {
        tripInfoViewModel.canSplitLive.observe(this) { onTripTypeEditableChanged(it) }
        tripInfoViewModel.splitTypesLive.observe(this) { onTripTypesChanged(it) }
        tripInfoViewModel.mapStateLive.observe(this) { onSplitChanged(it) }
    }

    private fun onTripTypeEditableChanged(value: Boolean) {
        value.apply { if (this) enableTypeButtons() else disableTypeButtons() }
    }

    private fun onTripTypesChanged(value: TripTypesState?) {
        // The state's secondType fills the first column, and its firstType fills the second.
        value?.let { updateTripTypes(it.secondType, it.firstType) }
    }

    private fun onSplitChanged(value: TripSplitContainer?) {
        value?.let { updateTimesAndCosts(it.startDate, it.startDistance, it.endDate, it.endDistance, it.splitDate) }
    }

    // Shrinks the time picker so it fits between the two trip type columns.
    private fun scaleTimePicker() {
        val picker = requireView().findViewById<TimePicker>(ViewIds.splitTimePicker)
        picker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val timePickerWidth = picker.measuredWidth
        // Room left for the picker: the display width minus, on both sides, the padding, the point
        // image, the gap and the text column.
        val screenWidth = DisplayMetricsUtils.getDisplayMetrics(requireContext()).widthPixels.toFloat() - 2 * (
                resources.getDimension(R.dimen.split_trip_info_padding) +
                        resources.getDimension(R.dimen.split_trip_type_point_image_size) +
                        resources.getDimension(R.dimen.split_trip_type_distance_between_text_and_image) +
                        resources.getDimension(R.dimen.split_trip_type_text_width)
                        )

        // Example: a picker measured at 600 px with 400 px of room gets a scale of 400/600 ≈ 0.67.
        // The room is never taken below 140 dp, and when that floor reaches the picker's width the
        // scale is not below 1 and nothing changes.
        if (timePickerWidth > 0 && timePickerWidth > screenWidth) {
            val minAllowedWidth = DensityUtils.dpToPixels(140.0).toFloat()
            val allowedWidth = if (screenWidth < minAllowedWidth) minAllowedWidth else screenWidth
            val scale = allowedWidth / timePickerWidth

            if (scale < 1.0f) {
                picker.scaleX = scale
                picker.scaleY = scale
                // Scaling leaves the layout size as it was, so negative margins of half the lost
                // width and height on each side shrink the space the picker takes. At 600 px and
                // scale 0.67 that is about 100 px per side.
                val widthReduction = picker.measuredWidth * (1.0 - scale) / 2.0
                val heightReduction = picker.measuredHeight * (1.0 - scale) / 2.0
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                params.setMargins(
                    -widthReduction.toInt(),
                    -heightReduction.toInt(),
                    -widthReduction.toInt(),
                    -heightReduction.toInt()
                )
                picker.layoutParams = params
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.split_trip_info_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initTimePicker runs before observeViewModel, so the calendar already exists when the
        // first mapStateLive value arrives.
        initTimePicker()
        setupListeners()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
