/*
 * Builds and fills the trip rows of a RecyclerView through the TripViewFactory interface. The
 * create methods choose the holder kind, and bindViewHolder branches on the runtime holder type:
 * it fills every field of a TripViewHolder, but gives a TripSimplifiedViewHolder only a colored
 * label and a click listener. Click listeners capture the Trip they were bound with, so a
 * selection toggle changes isSelected on that object and leaves any redraw to the onToggle
 * callback. Nothing is kept between binds, so onScrollIdle has nothing to reset.
 */
package trips

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.format.DistanceFormatter
import app.format.TimeFormats
import i18n.formatDate
import i18n.normalize
import app.journal.entity.Trip
import app.machines3.NameType
import app.mapping.TripFormatting
import com.tortevio.vallevel.R

class TripListRenderer : TripViewFactory {
    /**
     * Passes the bound trip to the given callback; the clicked view is not read.
     */
    private fun onPrimaryAction(onPrimary: ((Trip) -> Unit)?, trip: Trip, view: View) {
        onPrimary?.invoke(trip)
    }

    /**
     * The flag is flipped before onToggle runs, so the callback already sees the new selection
     * state. The row changes only if the caller rebinds it.
     */
    private fun toggleSelectedAndNotify(trip: Trip, onToggle: (() -> Unit)?, view: View) {
        trip.isSelected = !trip.isSelected
        onToggle?.invoke()
    }

    private fun onDetailsClick(onClick: ((Trip) -> Unit)?, trip: Trip, view: View) {
        onClick?.invoke(trip)
    }

    /**
     * Header rows use the same holder class as full trip rows.
     */
    override fun createHeaderViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder =
        TripViewHolder.createViewHolder(context, parent)

    override fun createTripViewHolder(context: Context, parent: ViewGroup, simplified: Boolean): RecyclerView.ViewHolder =
        if (simplified) {
            TripSimplifiedViewHolder.createViewHolder(context, parent)
        } else {
            TripViewHolder.createViewHolder(context, parent)
        }

    override fun bindViewHolder(
        context: Context,
        holder: RecyclerView.ViewHolder,
        trip: Trip,
        showPassageCount: Boolean,
        hideTimes: Boolean,
        showMissingIntention: Boolean,
        showProject: Boolean,
        showWorkOrder: Boolean,
        actionsEnabled: Boolean,
        nameType: NameType?,
        onToggle: () -> Unit,
        onClick: (Trip) -> Unit,
        onPrimary: (Trip) -> Unit,
        onSecondary: (Trip) -> Unit,
        onTertiary: (Trip) -> Unit,
    ) {
        // The resource id from TripFormatting is resolved to a color once and reused for the time
        // texts and the selected divider.
        val tripColor = ContextCompat.getColor(context, TripFormatting.getTripColor(trip))

        // Holders are recycled, so each view below gets a value on every path. A view set on only
        // one branch would keep the previous trip's state.
        if (holder is TripViewHolder) {
            holder.headerLayout.setOnClickListener {
                onPrimaryAction(onClick, trip, it)
            }
            holder.actionButton.setOnClickListener {
                toggleSelectedAndNotify(trip, onToggle, it)
            }

            // Adjustment rows hide both time views and put a creation timestamp and a fixed label
            // where the addresses go. A null startTime gives an empty timestamp, leaving the
            // translated prefix followed by a space.
            if (TripFormatting.isAdjustment(trip)) {
                holder.titleText.isVisible = false
                holder.distanceText.isVisible = false
                val createdAt = trip.startTime?.formatDate("dd/MM/yyyy, HH:mm").orEmpty()
                holder.costText.text = "${normalize("adjustment_trip_created_at")} $createdAt"
                holder.feeText.text = normalize("adjustment_trip")
            } else {
                holder.titleText.text = trip.startTime?.formatDate("HH:mm").orEmpty()
                holder.distanceText.text = trip.endTime?.formatDate("HH:mm").orEmpty()

                // hideTimes matters only for regular trips, because adjustment rows hide these
                // views anyway.
                if (hideTimes) {
                    holder.titleText.isVisible = false
                    holder.distanceText.isVisible = false
                } else {
                    holder.titleText.isVisible = true
                    holder.distanceText.isVisible = true
                }

                holder.costText.text = trip.startAddressWithoutPostCode
                holder.feeText.text = trip.endAddressWithoutPostCode
            }

            holder.statusIcon.setImageResource(TripFormatting.getLineIcon(trip))
            holder.mileageIcon.setImageResource(TripFormatting.getOdometerIcon(trip))
            holder.tollIcon.setImageResource(TripFormatting.getParkedIcon(trip))
            holder.parkingIcon.setImageResource(TripFormatting.getPassagesIcon(trip))
            holder.titleText.setTextColor(tripColor)
            holder.distanceText.setTextColor(tripColor)

            // Note priority: a non-blank intention in the neutral color, then the
            // missing-intention text in the error color when requested, otherwise the note is
            // hidden.
            if (!TripFormatting.isLabelBlank(trip)) {
                holder.noteText.setTextColor(ContextCompat.getColor(context, R.color.neutral_text_color))
                holder.noteText.text = trip.intention
                holder.noteText.isVisible = true
            } else if (showMissingIntention) {
                holder.noteText.setTextColor(ContextCompat.getColor(context, R.color.error_color))
                holder.noteText.text = normalize("missing_intention")
                holder.noteText.isVisible = true
            } else {
                holder.noteText.isVisible = false
            }

            // Clearing the sub row first means a null or unmatched nameType leaves it empty and
            // hidden.
            holder.subRowText.text = ""
            holder.subRowLayout.isVisible = false

            // The driver row depends on hasDescription and the machine row on hasPlaceText. A null
            // name still shows the row, with empty text.
            when (nameType) {
                NameType.driverName -> {
                    if (TripFormatting.hasDescription(trip)) {
                        holder.subRowText.text = trip.driverName.orEmpty()
                        holder.subRowIcon.setImageResource(R.drawable.trip_driver)
                        holder.subRowLayout.isVisible = true
                    }
                }

                NameType.machineName -> {
                    if (TripFormatting.hasPlaceText(trip)) {
                        holder.subRowText.text = trip.machineName.orEmpty()
                        holder.subRowIcon.setImageResource(R.drawable.trip_machine)
                        holder.subRowLayout.isVisible = true
                    }
                }

                else -> Unit
            }

            // Selection swaps the three icons, picks a work or private selected background, and
            // shows the divider tinted with the trip color.
            if (trip.isSelected) {
                holder.startIcon.setImageResource(TripFormatting.getSelectedStartPointIcon(trip))
                holder.endIcon.setImageResource(TripFormatting.getSelectedEndPointIcon(trip))
                holder.menuIcon.setImageResource(TripFormatting.getSelectedTickIcon(trip))
                holder.contentLayout.setBackgroundResource(
                    if (TripFormatting.isWork(trip)) R.drawable.card_cell_layout_shape_selected
                    else R.drawable.card_cell_layout_shape_selected_private,
                )
                holder.extraDivider.setBackgroundColor(tripColor)
                holder.extraDivider.isVisible = true
            } else {
                holder.startIcon.setImageResource(TripFormatting.getStartPointIcon(trip))
                holder.endIcon.setImageResource(TripFormatting.getEndPointIcon(trip))
                holder.menuIcon.setImageResource(TripFormatting.getTickIcon(trip))
                holder.contentLayout.setBackgroundResource(R.drawable.card_cell_layout_shape)
                holder.extraDivider.isVisible = false
            }

            when {
                // Ongoing trips show only the elapsed time, formatted with the false flag, and
                // hide the stop time. Adjustments show only distance. Other trips join distance
                // and duration with " / ", dropping an empty part, so an empty duration leaves the
                // distance alone with no separator.
                trip.isOngoing -> {
                    holder.mileageText.text = TimeFormats.formatDuration(trip.tripTimeSec, false)
                    holder.tollLayout.isVisible = false
                }

                TripFormatting.isAdjustment(trip) -> {
                    holder.mileageText.text = DistanceFormatter.formatKilometers(trip.tripDistanceKm, true)
                    holder.tollLayout.isVisible = false
                }

                else -> {
                    val distanceText = DistanceFormatter.formatKilometers(trip.tripDistanceKm, true)
                    val durationText = TimeFormats.formatDuration(trip.tripTimeSec, true)
                    holder.mileageText.text = listOfNotNull(
                        distanceText.takeIf { it.isNotEmpty() },
                        durationText.takeIf { it.isNotEmpty() },
                    ).joinToString(" / ")
                    holder.tollLayout.isVisible = true
                    holder.tollText.text = TimeFormats.formatDuration(trip.stopTimeSec, true)
                }
            }

            // The parking block is hidden for every full row here. The return keeps the simplified
            // branch below from running.
            holder.parkingLayout.isVisible = false
            return
        }

        // Simplified rows get only the label, tinted with the trip color, and a root click that
        // passes the trip to onClick.
        if (holder is TripSimplifiedViewHolder) {
            holder.rootLayout.setOnClickListener {
                onDetailsClick(onClick, trip, it)
            }
            holder.summaryText.text = TripFormatting.getTripLabel(trip)
            holder.summaryText.setTextColor(tripColor)
        }
    }

    /**
     * Rows keep no swipe or cached state, so there is nothing to do when scrolling stops.
     */
    override fun onScrollIdle() {
    }
}
