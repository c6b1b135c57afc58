/*
 * Binds trips into swipeable rental trip rows and wires up their taps. Header holders and trip
 * holders both come from RentalTripViewHolder. bindViewHolder sets the swipe lock and the click
 * listeners, then fills the row in eight numbered steps. Tapping the details area hands the trip
 * to the caller. The action button flips trip.isSelected in place and then calls the toggle
 * callback. One ViewBinderHelper, shared by every row bound through this delegate, keeps swipe
 * lock state keyed by each trip's sort time.
 */
package trips

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.NameType
import app.mapping.TripFormatting
import com.tortevio.vallevel.R
import com.chauthai.swipereveallayout.ViewBinderHelper

class TripCellDelegate : TripViewFactory {

    /**
     * Swipe state is kept per string key. The key used below is the trip's sort time in
     * milliseconds, so two trips with the same sort time share one lock state.
     */
    private val viewBinderHelper: ViewBinderHelper = ViewBinderHelper()

    init {
        // At most one row may be swiped open at a time.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    /**
     * Passes the tapped trip to the caller; a null callback makes the tap do nothing.
     */
    private fun onTripClick(tripClickCallback: ((Trip) -> Unit)?, trip: Trip, view: View) {
        tripClickCallback?.invoke(trip)
    }

    /**
     * Changes the selection flag on the trip object itself, so the next bind of this trip reads
     * the new value in steps 5, 7 and 8.
     */
    private fun onToggleClick(trip: Trip, toggleCallback: (() -> Unit)?, view: View) {
        trip.isSelected = !trip.isSelected
        toggleCallback?.invoke()
    }

    /**
     * Headers and trips share one holder type, so bindViewHolder fills both through the same type
     * check.
     */
    override fun createHeaderViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return RentalTripViewHolder.createViewHolder(context, parent)
    }

    override fun createTripViewHolder(context: Context, parent: ViewGroup, isWork: Boolean): RecyclerView.ViewHolder {
        return RentalTripViewHolder.createViewHolder(context, parent)
    }

    /**
     * Paired if/else branches set each value on every path, so a recycled holder does not keep the
     * previous trip's text, icon or visibility.
     */
    override fun bindViewHolder(context: Context, holder: RecyclerView.ViewHolder, trip: Trip, isWork: Boolean
                                , addEditTripButton: Boolean, showMissingIntention: Boolean
                                , enableIfPreventEdit: Boolean, showIfPreventEdit: Boolean
                                , showDriverInfo: Boolean, nameType: NameType?
                                , toggleCallback: () -> Unit, tripClickCallback: (Trip) -> Unit
                                , addEditTripCallback: (Trip) -> Unit
                                , privateComuteFromHomeCallback: (Trip) -> Unit
                                , needDetailsCallback: (Trip) -> Unit) {
        // Resolved once up front and used only for the divider of a selected trip.
        val tripColor = ContextCompat.getColor(context, TripFormatting.getTripColor(trip))

        // Any other holder type gets no binding at all.
        if (holder is RentalTripViewHolder) {
            // Swipe open/close states
            if (trip.isLocked) {
                // The key must match the one built in the unlock branch, so that a recycled row
                // showing an unlocked trip can be swiped again.
                viewBinderHelper.lockSwipe(TripFormatting.getSortTimeMillis(trip).toString())
            } else {
                viewBinderHelper.unlockSwipe(TripFormatting.getSortTimeMillis(trip).toString())
            }

            // Listeners
            holder.detailsLayout.setOnClickListener { view ->
                onTripClick(tripClickCallback, trip, view)
            }
            // Both listeners are replaced on every bind, so the trip each one captures is the trip
            // this holder currently shows.
            holder.actionButton.setOnClickListener { view ->
                onToggleClick(trip, toggleCallback, view)
            }

            // ---- 1) Title line with the rental date, and the trip type
            val dateStr = trip.startTime?.formatDate("dd/MM/yyyy")
            // A trip without a start time gets an empty title text.
            if (dateStr != null) {
                // The localized template receives the start date, formatted with two-digit day and
                // month and a four-digit year, as its only format argument.
                holder.titleText.text = String.format("rental_trips_list_rented_trip".normalize(), dateStr)
            } else {
                holder.titleText.text = ""
            }
            // The type text and the car icon both follow the work/private split.
            if (TripFormatting.isWork(trip)) {
                holder.dateText.text = "work_trip".normalize()
                holder.statusIcon.setImageResource(R.drawable.car_work_icon)
            } else {
                holder.dateText.text = "private_trip".normalize()
                holder.statusIcon.setImageResource(R.drawable.car_private_icon)
            }
            // ---- 2) Odometer icon ------------------------------------------
            holder.photoIcon.setImageResource(TripFormatting.getOdometerIcon(trip))

            // ---- 3) Intention, or a missing-intention warning when requested
            if (!TripFormatting.isLabelBlank(trip)) {
                // The text color is set on every visible branch, so a red warning from a recycled
                // row does not carry over to a filled intention.
                holder.costText.setTextColor(ContextCompat.getColor(context, R.color.neutral_text_color))
                holder.costText.text = trip.intention
                holder.costText.visibility = View.VISIBLE
            } else if (showMissingIntention) {
                holder.costText.setTextColor(ContextCompat.getColor(context, R.color.error_color))
                holder.costText.text = "missing_intention".normalize()
                holder.costText.visibility = View.VISIBLE
            } else {
                // The row is hidden only when the intention is blank and the caller did not ask
                // for the warning.
                holder.costText.visibility = View.GONE
            }

            // ---- 4) Registration number, or a placeholder when missing
            if (!trip.registrationNumber.isNullOrEmpty()) {
                // The ?: fallback never applies here, because this branch runs only for a
                // non-empty number.
                holder.distanceText.text = trip.registrationNumber ?: ""
            } else {
                holder.distanceText.text = "rental_trips_list_no_reg_number".normalize()
            }

            // Hide row if both invisible
            if (holder.costText.visibility == View.GONE && holder.distanceText.visibility == View.GONE) {
                // The row collapses only when both texts are GONE. This method sets only
                // distanceText's text, so the outcome depends on whatever visibility that view
                // already has.
                holder.rowLayout.visibility = View.GONE
            } else {
                holder.rowLayout.visibility = View.VISIBLE
            }

            // ---- 5) Tick and divider visibility ---------------------------
            if (trip.isSelected) {
                holder.startIcon.setImageResource(TripFormatting.getSelectedTickIcon(trip))
                holder.divider.setBackgroundColor(tripColor)
                holder.divider.visibility = View.VISIBLE
                // The divider shape follows work versus private; for example, a selected work trip
                // gets the selected_work shape.
                val resourceShape = if (TripFormatting.isWork(trip)) {
                    R.drawable.rental_cell_layout_shape_selected_work
                } else {
                    R.drawable.rental_cell_layout_shape_selected_private
                }
                holder.divider.setBackgroundResource(resourceShape)

            } else {
                holder.startIcon.setImageResource(TripFormatting.getTickIcon(trip))
                holder.divider.visibility = View.GONE
            }

            // ---- 6) Trip distance -----------------------------------------
            holder.feeText.text = DistanceFormatter.formatKilometers(trip.tripDistanceKm, true)

            // ---- 7) Status icon based on protection and selection ---------
            if (TripFormatting.isNotProtected(trip)) {
                // Step 7 runs after step 5, so the icon chosen here is the one shown: tick icons
                // for unprotected trips and lock icons for protected ones.
                if (trip.isSelected) {
                    holder.startIcon.setImageResource(TripFormatting.getSelectedTickIcon(trip))
                } else {
                    holder.startIcon.setImageResource(TripFormatting.getTickIcon(trip))
                }
            } else {
                if (trip.isSelected) {
                    // A selected protected trip gets the plain lock icon; an unselected one gets
                    // the regular lock icon.
                    holder.startIcon.setImageResource(TripFormatting.getLockIconPlain(trip))
                } else {
                    holder.startIcon.setImageResource(TripFormatting.getLockIcon(trip))
                }
            }

            // ---- 8) Background shape depending on approval, protection and selection
            val resourceShape = if (TripFormatting.isApprovedOrAttested(trip) || !TripFormatting.isNotProtected(trip)) {
                // The approved family of shapes covers approved or attested trips and also any
                // protected trip. For example, a protected trip that is neither approved nor
                // selected still gets card_cell_approved_layout_shape.
                if (trip.isSelected) {
                    if (TripFormatting.isWork(trip)) {
                        R.drawable.card_cell_approved_layout_shape_selected
                    } else {
                        R.drawable.card_cell_approved_layout_shape_selected_private
                    }
                } else {
                    R.drawable.card_cell_approved_layout_shape
                }
            } else {
                // Only selected trips are split into work and private; unselected trips share one
                // shape in each family.
                if (trip.isSelected) {
                    if (TripFormatting.isWork(trip)) {
                        R.drawable.card_cell_layout_shape_selected
                    } else {
                        R.drawable.card_cell_layout_shape_selected_private
                    }
                } else {
                    R.drawable.card_cell_layout_shape
                }
            }
            // The shape goes on detailsLayout, the same view that receives trip taps.
            holder.detailsLayout.setBackgroundResource(resourceShape)
        }
    }

    /**
     * Does nothing when scrolling stops.
     */
    override fun onScrollIdle() {
    }
}
