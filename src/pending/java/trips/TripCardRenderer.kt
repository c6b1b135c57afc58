/*
 * Renders trips as swipeable cards whose SwipeRevealLayout reveals up to three action buttons
 * wired to the onPrimary, onSecondary and onTertiary callbacks. One ViewBinderHelper serves every
 * card and keys each one by the trip's sort time in milliseconds as a string, so two trips with
 * equal sort times share a key. The swipe listener adds and removes keys in openedIds.
 * closeOpenedItems passes each key to viewBinder.e and empties the list; it runs on every bind,
 * before a card click reaches onClick, and when scrolling goes idle. Both create methods return
 * the same holder kind, so only the TripAdvancedViewHolder branch of bindViewHolder is reached for
 * holders made here.
 */
package trips

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.UsageType
import app.format.DistanceFormatter
import app.format.TimeFormats
import i18n.formatDate
import i18n.normalize
import app.journal.entity.Trip
import app.machines3.NameType
import app.machines3.TripAssignment
import app.mapping.TripFormatting
import com.tortevio.vallevel.R
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

class TripCardRenderer : TripViewFactory {
    /**
     * Shared across all bound holders. setOpenOnlyOne(true) makes the swipe library allow a single
     * open item at a time.
     */
    private val viewBinder: ViewBinderHelper = ViewBinderHelper().apply {
        setOpenOnlyOne(true)
    }

    // Ids of the swipe layouts that are currently opened
    private val openedIds: MutableList<String> = mutableListOf()

    /**
     * Every recorded key is handed to viewBinder.e, including a key that was added more than once,
     * and then the list is emptied.
     */
    private fun closeOpenedItems() {
        for (id in openedIds) {
            viewBinder.e(id)
        }
        openedIds.clear()
    }

    /**
     * Sets the text, icon and color of each action button, then decides which buttons are visible.
     * Trips for which isNotProtected is false get all three buttons hidden and nothing else
     * configured.
     */
    private fun bindTripActions(
        context: Context,
        trip: Trip,
        actionsEnabled: Boolean,
        viewHolder: TripAdvancedViewHolder,
    ) {
        if (!TripFormatting.isNotProtected(trip)) {
            viewHolder.firstButton.isVisible = false
            viewHolder.secondButton.isVisible = false
            viewHolder.thirdButton.isVisible = false
            return
        }

        // The values below are assigned inside the branches of the if that supplies the color
        // argument, so Kotlin checks that each one is set exactly once per branch.
        val isWork = TripFormatting.isWork(trip)
        val firstButtonText: String
        val firstButtonIconRes: Int
        val secondButtonIconRes: Int
        val thirdButtonText: String
        val thirdButtonIconRes: Int
        // The first button offers switching to the opposite type and uses that target type's
        // color. For example, a work trip gets the make-private text, the private icon and the
        // private color.
        val firstButtonColor = ContextCompat.getColor(
            context,
            if (isWork) {
                firstButtonText = normalize("make_private")
                firstButtonIconRes = R.drawable.icon_machine_private_trip
                secondButtonIconRes = R.drawable.icon_machine_private_trip_approve
                TripFormatting.getTypeColor(UsageType.privateType)
            } else {
                firstButtonText = normalize("make_work")
                firstButtonIconRes = R.drawable.icon_machine_work_trip
                secondButtonIconRes = R.drawable.icon_machine_work_trip_approve
                TripFormatting.getTypeColor(UsageType.workType)
            },
        )

        // The icon goes in the top drawable slot, above the text.
        viewHolder.firstButton.run {
            setCompoundDrawablesWithIntrinsicBounds(0, firstButtonIconRes, 0, 0)
            setTextColor(firstButtonColor)
            text = firstButtonText
        }

        // Approved or attested trips get an unapprove third button in the trip's current type
        // color. The second button is left as it was, and the visibility rules below hide it for
        // these trips.
        if (TripFormatting.isApprovedOrAttested(trip)) {
            val thirdButtonColor = if (isWork) {
                thirdButtonIconRes = R.drawable.icon_machine_work_trip
                thirdButtonText = normalize("unapprove_trip")
                TripFormatting.getTypeColor(UsageType.workType)
            } else {
                thirdButtonIconRes = R.drawable.icon_machine_private_trip
                thirdButtonText = normalize("unapprove_trip")
                TripFormatting.getTypeColor(UsageType.privateType)
            }

            viewHolder.thirdButton.run {
                setCompoundDrawablesWithIntrinsicBounds(0, thirdButtonIconRes, 0, 0)
                setTextColor(ContextCompat.getColor(context, thirdButtonColor))
                text = thirdButtonText
            }
        } else {
            // Unapproved trips get a second button that both switches type and approves. Its text
            // is two lines: the first button's text, a comma, a line break, then the approve
            // label.
            viewHolder.secondButton.run {
                setCompoundDrawablesWithIntrinsicBounds(0, secondButtonIconRes, 0, 0)
                setTextColor(firstButtonColor)
                text = firstButtonText + ",\n" + normalize("approve_trip")
            }

            // Unlike firstButtonColor, which is already resolved, thirdButtonColor holds a
            // resource id and is resolved when applied.
            val thirdButtonColor = if (isWork) {
                thirdButtonIconRes = R.drawable.icon_machine_work_trip_approve
                thirdButtonText = normalize("approve_trip")
                TripFormatting.getTypeColor(UsageType.workType)
            } else {
                thirdButtonIconRes = R.drawable.icon_machine_private_trip_approve
                thirdButtonText = normalize("approve_trip")
                TripFormatting.getTypeColor(UsageType.privateType)
            }

            viewHolder.thirdButton.run {
                setCompoundDrawablesWithIntrinsicBounds(0, thirdButtonIconRes, 0, 0)
                setTextColor(ContextCompat.getColor(context, thirdButtonColor))
                text = thirdButtonText
            }
        }

        // The caller's flag alone is not enough: the trip must also pass isNotProtectedAndActive.
        val actionsEnabledForTrip = actionsEnabled && TripFormatting.isNotProtectedAndActive(trip)
        val tripTypeChangeAllowed = trip.isTripTypeChangeAllowed

        // The type button needs a type change to be allowed, the approve buttons need enabled actions
        when {
            // The second button also needs the trip to be unapproved, which matches the branch
            // above that leaves it unconfigured for approved or attested trips.
            actionsEnabledForTrip && tripTypeChangeAllowed -> {
                viewHolder.firstButton.isVisible = true
                viewHolder.secondButton.isVisible = !TripFormatting.isApprovedOrAttested(trip)
                viewHolder.thirdButton.isVisible = true
            }
            !actionsEnabledForTrip && tripTypeChangeAllowed -> {
                viewHolder.firstButton.isVisible = true
                viewHolder.secondButton.isVisible = false
                viewHolder.thirdButton.isVisible = false
            }
            actionsEnabledForTrip && !tripTypeChangeAllowed -> {
                viewHolder.firstButton.isVisible = false
                viewHolder.secondButton.isVisible = false
                viewHolder.thirdButton.isVisible = true
            }
            else -> {
                viewHolder.firstButton.isVisible = false
                viewHolder.secondButton.isVisible = false
                viewHolder.thirdButton.isVisible = false
            }
        }
    }

    /**
     * The three forwarders pass the bound trip to their callback and ignore the view.
     */
    private fun onPrimaryAction(onPrimary: ((Trip) -> Unit)?, trip: Trip, view: View) {
        onPrimary?.invoke(trip)
    }

    private fun onSecondaryAction(onSecondary: ((Trip) -> Unit)?, trip: Trip, view: View) {
        onSecondary?.invoke(trip)
    }

    private fun onTertiaryAction(onTertiary: ((Trip) -> Unit)?, trip: Trip, view: View) {
        onTertiary?.invoke(trip)
    }

    /**
     * Reaches viewBinder through the renderer argument. The cast holds because the only listener
     * calling this is set inside the TripAdvancedViewHolder branch of bindViewHolder.
     */
    private fun onCardClick(
        holder: RecyclerView.ViewHolder,
        renderer: TripCardRenderer,
        trip: Trip,
        onClick: ((Trip) -> Unit)?,
        view: View,
    ) {
        val advanced = holder as TripAdvancedViewHolder
        // A click on an opened card only closes it
        if (advanced.swipeLayout.I()) {
            // Only this card's key is passed, and onClick is not called.
            renderer.viewBinder.e(TripFormatting.getSortTimeMillis(trip).toString())
            return
        }

        // Recorded keys are cleared before onClick runs, so the callback sees an empty openedIds.
        renderer.closeOpenedItems()
        onClick?.invoke(trip)
    }

    private fun toggleSelectedAndNotify(trip: Trip, onToggle: (() -> Unit)?, view: View) {
        trip.isSelected = !trip.isSelected
        onToggle?.invoke()
    }

    /**
     * Built through the holder factory's header method.
     */
    override fun createHeaderViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder =
        TripAdvancedViewHolder.Factory.createHeaderViewHolder(context, parent)

    /**
     * simplified is not read, and the same factory method as the header is used, so every trip row
     * gets the header's holder type.
     */
    override fun createTripViewHolder(context: Context, parent: ViewGroup, simplified: Boolean): RecyclerView.ViewHolder =
        TripAdvancedViewHolder.Factory.createHeaderViewHolder(context, parent)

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
        onToggle: (() -> Unit)?,
        onClick: ((Trip) -> Unit)?,
        onPrimary: ((Trip) -> Unit)?,
        onSecondary: ((Trip) -> Unit)?,
        onTertiary: ((Trip) -> Unit)?,
    ) {
        // Resolved once and reused for the time texts and the selected divider.
        val tripColor = ContextCompat.getColor(context, TripFormatting.getTripColor(trip))

        if (holder is TripAdvancedViewHolder) {
            // The key is the sort time's decimal string; a sort time of 5000 gives the key "5000".
            // The lock check below and the swipe listener use the same string.
            viewBinder.bind(holder.swipeLayout, TripFormatting.getSortTimeMillis(trip).toString())

            // isLocked decides whether the key is passed to viewBinder.h or to viewBinder.k.
            if (trip.isLocked) {
                viewBinder.h(TripFormatting.getSortTimeMillis(trip).toString())
            } else {
                viewBinder.k(TripFormatting.getSortTimeMillis(trip).toString())
            }

            // The listener is replaced on each bind so its captured trip matches the current
            // binding. b appends the key, possibly more than once, and c removes only the first
            // matching entry.
            holder.swipeLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
                override fun b(layout: SwipeRevealLayout) {
                    openedIds.add(TripFormatting.getSortTimeMillis(trip).toString())
                }

                override fun c(layout: SwipeRevealLayout) {
                    openedIds.remove(TripFormatting.getSortTimeMillis(trip).toString())
                }

                override fun onSlide(layout: SwipeRevealLayout?, slideOffset: Float) {
                }
            })

            // Runs on every bind, after the new listener is set and before the buttons are
            // configured.
            closeOpenedItems()
            bindTripActions(context, trip, actionsEnabled, holder)

            // All listeners are reassigned on each bind so that recycled holders act on the trip
            // now shown.
            holder.firstButton.setOnClickListener { view ->
                onPrimaryAction(onPrimary, trip, view)
            }
            holder.secondButton.setOnClickListener { view ->
                onSecondaryAction(onSecondary, trip, view)
            }
            holder.thirdButton.setOnClickListener { view ->
                onTertiaryAction(onTertiary, trip, view)
            }
            holder.detailsLayout.setOnClickListener { view ->
                onCardClick(holder, this, trip, onClick, view)
            }
            holder.primaryButton.setOnClickListener { view ->
                toggleSelectedAndNotify(trip, onToggle, view)
            }

            // Adjustment cards hide both time views and show a creation timestamp and a fixed
            // label in place of the addresses. A null startTime leaves only the prefix and a
            // space.
            if (TripFormatting.isAdjustment(trip)) {
                holder.durationText.isVisible = false
                holder.distanceText.isVisible = false
                val createdAt = trip.startTime?.formatDate("dd/MM/yyyy, HH:mm").orEmpty()
                holder.costText.text = "${normalize("adjustment_trip_created_at")} $createdAt"
                holder.feeText.text = normalize("adjustment_trip")
            } else {
                holder.durationText.text = trip.startTime?.formatDate("HH:mm").orEmpty()
                holder.distanceText.text = trip.endTime?.formatDate("HH:mm").orEmpty()

                if (hideTimes) {
                    holder.durationText.isVisible = false
                    holder.distanceText.isVisible = false
                } else {
                    holder.durationText.isVisible = true
                    holder.distanceText.isVisible = true
                }

                holder.costText.text = trip.startAddressWithoutPostCode
                holder.feeText.text = trip.endAddressWithoutPostCode
            }

            holder.statusIcon.setImageResource(TripFormatting.getLineIcon(trip))
            holder.mileageIcon.setImageResource(TripFormatting.getOdometerIcon(trip))
            holder.tollIcon.setImageResource(TripFormatting.getParkedIcon(trip))
            holder.parkingIcon.setImageResource(TripFormatting.getPassagesIcon(trip))
            holder.durationText.setTextColor(tripColor)
            holder.distanceText.setTextColor(tripColor)

            // Only when a project or work order is requested, the assignment's value and
            // description are joined with ": ", skipping null or empty parts. A value "P-12" with
            // an empty description gives "P-12". With neither flag the text is empty, so the next
            // check decides.
            val noteText = if (showProject || showWorkOrder) {
                TripAssignment.forTrip(trip)
                    .createRepresentation(showProject, showWorkOrder)
                    .run {
                        listOfNotNull(
                            value?.takeIf { it.isNotEmpty() },
                            description?.takeIf { it.isNotEmpty() },
                        )
                            .joinToString(": ")
                    }
            } else {
                ""
            }

            when {
                // Note priority: assignment text, then a non-blank intention, then the
                // missing-intention text in the error color, otherwise the note is hidden.
                noteText.isNotEmpty() -> {
                    holder.noteText.setTextColor(ContextCompat.getColor(context, R.color.neutral_text_color))
                    holder.noteText.text = noteText
                    holder.noteText.isVisible = true
                }

                !TripFormatting.isLabelBlank(trip) -> {
                    holder.noteText.setTextColor(ContextCompat.getColor(context, R.color.neutral_text_color))
                    holder.noteText.text = trip.intention
                    holder.noteText.isVisible = true
                }

                showMissingIntention -> {
                    holder.noteText.setTextColor(ContextCompat.getColor(context, R.color.error_color))
                    holder.noteText.text = normalize("missing_intention")
                    holder.noteText.isVisible = true
                }

                else -> {
                    holder.noteText.isVisible = false
                }
            }

            // Cleared first so a null or unmatched nameType leaves the sub row empty and hidden.
            holder.subRowText.text = ""
            holder.subRowLayout.isVisible = false

            // The driver row depends on hasDescription and the machine row on hasPlaceText. A null
            // name still shows the row with empty text.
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

            // The menuIcon chosen here is replaced further down by the protection check.
            // Background selection is also handled later, together with approval state.
            if (trip.isSelected) {
                holder.startIcon.setImageResource(TripFormatting.getSelectedStartPointIcon(trip))
                holder.endIcon.setImageResource(TripFormatting.getSelectedEndPointIcon(trip))
                holder.menuIcon.setImageResource(TripFormatting.getSelectedTickIcon(trip))
                holder.extraDivider.setBackgroundColor(tripColor)
                holder.extraDivider.isVisible = true
            } else {
                holder.startIcon.setImageResource(TripFormatting.getStartPointIcon(trip))
                holder.endIcon.setImageResource(TripFormatting.getEndPointIcon(trip))
                holder.menuIcon.setImageResource(TripFormatting.getTickIcon(trip))
                holder.extraDivider.isVisible = false
            }

            // While updating, the progress bar replaces photoIcon. Otherwise photoIcon shows
            // unless the trip has no value or is an adjustment.
            if (trip.isUpdating) {
                holder.progressBar.isVisible = true
                holder.photoIcon.isVisible = false
            } else {
                holder.progressBar.isVisible = false
                holder.photoIcon.isVisible = !(TripFormatting.hasNoValue(trip) || TripFormatting.isAdjustment(trip))
            }

            // Adjustments show distance only and hide the stop time. Other trips, ongoing ones
            // included, show distance and duration joined with " / ", dropping an empty part. The
            // stop time is hidden only while the trip is ongoing.
            if (TripFormatting.isAdjustment(trip)) {
                holder.mileageText.text = DistanceFormatter.formatKilometers(trip.tripDistanceKm, true)
                holder.tollLayout.isVisible = false
            } else {
                val distanceText = DistanceFormatter.formatKilometers(trip.tripDistanceKm, true)
                val durationText = TimeFormats.formatDuration(trip.tripTimeSec, true)

                holder.mileageText.text = listOfNotNull(
                    distanceText.takeIf { it.isNotEmpty() },
                    durationText.takeIf { it.isNotEmpty() },
                ).joinToString(" / ")

                if (trip.isOngoing) {
                    holder.tollLayout.isVisible = false
                } else {
                    holder.tollLayout.isVisible = true
                    holder.tollText.text = TimeFormats.formatDuration(trip.stopTimeSec, true)
                }

                // Adjustments skip this and keep the recycled image, but their photoIcon is hidden
                // above whether or not they are updating.
                if (TripFormatting.hasNonNegativeOdometer(trip)) {
                    holder.photoIcon.setImageResource(R.drawable.location_flag)
                } else {
                    holder.photoIcon.setImageResource(R.drawable.location_flag_empty)
                }
            }

            // This must come after the note and sub-row steps, because it reads their final
            // visibility: the row shows if either child is visible.
            if (holder.subRowLayout.isVisible || holder.noteText.isVisible) {
                holder.rowLayout.isVisible = true
            } else {
                holder.rowLayout.isVisible = false
            }

            // A null passage count counts as 0. The badge appears only when requested and the
            // count is above zero, so a count of 3 shows "3" and 0 hides it.
            if (!showPassageCount) {
                holder.parkingLayout.isVisible = false
            } else {
                val passageCount = trip.prileViaPassageCount ?: 0
                if (passageCount > 0) {
                    holder.parkingText.text = passageCount.toString()
                    holder.parkingLayout.isVisible = true
                } else {
                    holder.parkingLayout.isVisible = false
                }
            }

            // Protected trips get a lock icon (the plain variant when selected) and their time and
            // address texts dimmed to 25% opacity. Alpha is reset to 1 otherwise, because holders
            // are reused.
            if (!TripFormatting.isNotProtected(trip)) {
                holder.menuIcon.setImageResource(
                    if (trip.isSelected) {
                        TripFormatting.getLockIconPlain(trip)
                    } else {
                        TripFormatting.getLockIcon(trip)
                    },
                )
                holder.durationText.alpha = 0.25f
                holder.costText.alpha = 0.25f
                holder.distanceText.alpha = 0.25f
                holder.feeText.alpha = 0.25f
            } else {
                holder.menuIcon.setImageResource(
                    if (trip.isSelected) {
                        TripFormatting.getSelectedTickIcon(trip)
                    } else {
                        TripFormatting.getTickIcon(trip)
                    },
                )
                holder.durationText.alpha = 1.0f
                holder.costText.alpha = 1.0f
                holder.distanceText.alpha = 1.0f
                holder.feeText.alpha = 1.0f
            }

            // Editable trips, meaning not approved or attested and not protected, use the regular
            // shapes. All others use the approved shapes. Selection picks the work or private
            // variant in either set.
            val backgroundRes = if (!TripFormatting.isApprovedOrAttested(trip) && TripFormatting.isNotProtected(trip)) {
                if (trip.isSelected) {
                    if (TripFormatting.isWork(trip)) R.drawable.card_cell_layout_shape_selected
                    else R.drawable.card_cell_layout_shape_selected_private
                } else {
                    R.drawable.card_cell_layout_shape
                }
            } else {
                if (trip.isSelected) {
                    if (TripFormatting.isWork(trip)) R.drawable.card_cell_approved_layout_shape_selected
                    else R.drawable.card_cell_approved_layout_shape_selected_private
                } else {
                    R.drawable.card_cell_approved_layout_shape
                }
            }

            // The same background goes on the details area and both dividers.
            holder.detailsLayout.setBackgroundResource(backgroundRes)
            holder.topDivider.setBackgroundResource(backgroundRes)
            holder.bottomDivider.setBackgroundResource(backgroundRes)

            // A null merged count counts as 0. With merged = 2 the title reads "3" and the
            // translated merged label, and both dividers are shown only together with this title.
            val merged = trip.merged ?: 0
            if (merged > 0) {
                holder.titleText.text = "${merged + 1} ${normalize("trips_merged")}"
                holder.titleText.isVisible = true
                holder.topDivider.isVisible = true
                holder.bottomDivider.isVisible = true
            } else {
                holder.titleText.isVisible = false
                holder.topDivider.isVisible = false
                holder.bottomDivider.isVisible = false
            }
        }
    }

    /**
     * Recorded swipe keys are also flushed when scrolling stops.
     */
    override fun onScrollIdle() {
        closeOpenedItems()
    }
}
