/*
 * Fills the trip info panel with distance, trip and stop durations, and the colour of the type
 * strip, using the view model shared with the activity. The labels are set once, then tripState
 * and tripType are observed for the lifetime of the view. Both observers paint the background of
 * typeContainer, one from the trip and one from the trip type, so the colour comes from whichever
 * one emitted last. Adjustment trips show dashes in place of durations.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import app.journal.entity.Trip
import app.format.DistanceFormatter
import app.format.TimeFormats
import i18n.normalize
import kotlinx.android.synthetic.main.trip_details_trip_info_fragment.*
import app.mapping.TripFormatting
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.tripdetails.TripDetailsViewModel2
import app.tripdetails.TripTypeContainer

class TripDetailsInfoFragment : Fragment() {

    val viewModel: TripDetailsViewModel2 by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.trip_details_trip_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindLabels()
        setupListeners()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupListeners() {
    }

    private fun observeViewModel() {
        // A null trip is skipped, so the previously bound values stay on screen.
        viewModel.tripState.observe(viewLifecycleOwner) {
            bindTripInfo(it)
        }
        viewModel.tripType.observe(viewLifecycleOwner) {
            bindBackgroundColor(it)
        }
    }

    private fun bindTripInfo(it: Trip?) {
        it?.let { trip ->
            bindDistance(trip)
            bindTimes(trip)
            // This overwrites any colour set earlier from tripType, and a later tripType emission
            // overwrites it in turn.
            bindTripTypeColor(trip)
        }
    }

    private fun bindTimes(trip: Trip) {
        // Adjustment trips carry no meaningful timings, so both fields get the "-" placeholder.
        if (TripFormatting.isAdjustment(trip)) {
            tripTime.text = "-"
            stopTime.text = "-"
        } else {
            // The durations are stored in seconds and passed to the formatter as they are.
            tripTime.text = TimeFormats.formatDuration(trip.tripTimeSec)
            stopTime.text = TimeFormats.formatDuration(trip.stopTimeSec)
        }
    }

    private fun bindDistance(trip: Trip) {
        tripDistanceTextView.text = DistanceFormatter.formatKilometers(trip.tripDistanceKm)
    }

    private fun bindTripTypeColor(trip: Trip) {
        // getTripColor supplies a colour resource id, which ContextCompat resolves to an actual
        // colour. requireContext cannot fail here because observers only run while the view is
        // attached.
        typeContainer.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(), TripFormatting.getTripColor(trip)
            )
        )
    }

    private fun bindBackgroundColor(data: TripTypeContainer?) {
        data?.let {
            bindTypeColor(it)
        }
    }

    private fun bindTypeColor(data: TripTypeContainer) {
        typeContainer.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(), TripFormatting.getTypeColor(data.tripType)
            )
        )
    }

    private fun bindLabels() {
        // Kotlin's uppercase() is locale-invariant, so the casing does not follow the device
        // language.
        distanceName.text = normalize("distance").uppercase()
        tripTimeName.text = normalize("trip_time").uppercase()
        stopTimeName.text = normalize("stop_time").uppercase()
    }
}
