/*
 * Shows containers as a two-level RecyclerView list: each ItemListState becomes a header row,
 * followed by one row per TicketWork item unless that container's selected flag is set.
 * setContainers stores the list and rebuildRows flattens it into rows, which getItemCount,
 * getItemViewType and onBindViewHolder read by position. A header tap flips selected and rebuilds
 * the rows. The header action button and the ticket right action change state and then call
 * saveAndRefresh, which lets TicketSelectionHelper update the containers, redraws the list and
 * notifies the listener. A ViewBinderHelper keyed by ticketWorkId tracks swipe state, and
 * closeOpenItems shuts those layouts on scroll and before each change.
 */
package app.ticketlist2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.format.DistanceFormatter
import app.format.TimeFormats
import app.machines3.ItemListState
import app.ticket.TicketWork
import app.ticket.grouping.TicketSelectionHelper
import app.ticketlist.TicketsHeaderViewHolder
import app.ui.ListDividerDecoration
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import com.chauthai.swipereveallayout.ViewBinderHelper

internal class TicketTripAdapter(private val context: Context, private val listener: TicketTripListener?) : Adapter<ViewHolder>() {
    /**
     * Source list from setContainers; rows is derived from it and goes stale until rebuildRows
     * runs again.
     */
    private var containers: List<ItemListState> = emptyList()
    /**
     * Flattened list the adapter displays; the position in every adapter callback indexes this
     * list.
     */
    private var rows = mutableListOf<WorkOrderTicketTripsRecyclerViewItem>()
    private val expandedState = TicketSelectionHelper()

    private val swipeHelper = ViewBinderHelper().apply {
        // With open-only-one set, opening a ticket row by swipe closes any other row bound through
        // this helper.
        setOpenOnlyOne(true)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        recyclerView.apply {
            addItemDecoration(ListDividerDecoration(this@TicketTripAdapter.context))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView,
                                                  newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll state change, including the start of a drag, closes every
                    // swiped-open ticket row.
                    closeOpenItems()
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are row positions, so a ticket gets a different id once rows above it are added or
        // removed.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val cellItem = rows[position]
        // The RowType value is the view type, and onCreateViewHolder maps it back with fromValue.
        return cellItem.viewType.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A value fromValue doesn't recognise, or unspecified, falls to TicketGroupViewHolder,
        // which neither branch of onBindViewHolder binds.
        return when (RowType.fromValue(viewType)) {
            RowType.workOrderTicketTripsContainerHeader -> TicketsHeaderViewHolder.create(context, parent)
            RowType.workOrderTicketTripCell -> TicketTripViewHolder.create(context, parent)
            else -> TicketGroupViewHolder.create(context, parent)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cellItem = rows[position]
        val data = cellItem.anObject

        // Each branch needs both the data type and the holder type to match; any other pairing
        // binds nothing.
        when {
            data is ItemListState && holder is TicketsHeaderViewHolder -> {
                val container = cellItem.anObject as ItemListState
                holder.details.visibility = View.GONE

                holder.title.text = container.title

                // Selected means collapsed: rebuildRows leaves out the items of a selected
                // container, so its header shows the collapsed icon.
                if (container.selected) {
                    holder.expandIcon.setImageResource(R.drawable.header_collapsed)
                } else {
                    holder.expandIcon.setImageResource(R.drawable.header_expanded)
                }

                holder.container.setOnClickListener { v: View ->
                    container.selected = !container.selected
                    // Flipping selected changes which rows exist, so rows is rebuilt before the
                    // full redraw; notifyDataSetChanged alone would redraw the old row list.
                    rebuildRows()
                    notifyDataSetChanged()
                }

                if (container.enabled) {
                    holder.icon.setImageResource(R.drawable.header_tick)
                } else {
                    holder.icon.setImageDrawable(null)
                }

                holder.actionButton.setOnClickListener { view: View ->
                    closeOpenItems()
                    // The new value is the opposite of enabled, not of selected, so
                    // setContainerSelected gets true when the header currently shows no tick.
                    val selected = !container.enabled
                    expandedState.setContainerSelected(container, selected)
                    saveAndRefresh()
                }
            }

            data is TicketWork && holder is TicketTripViewHolder -> {
                val ticketTrip = cellItem.anObject as TicketWork

                // A trip time of zero or less shows the no_time icon; the clock text below is set
                // either way.
                if (ticketTrip.tripSeconds > 0) {
                    holder.statusIcon.setImageResource(R.drawable.time_icon)
                } else {
                    holder.statusIcon.setImageResource(R.drawable.no_time)
                }

                val distanceText: String = TimeFormats.formatClock(ticketTrip.tripSeconds)
                holder.statusText.text = distanceText

                if (ticketTrip.workSeconds > 0) {
                    holder.typeIcon.setImageResource(R.drawable.parking)
                } else {
                    holder.typeIcon.setImageResource(R.drawable.no_parking)
                }

                val durationText: String = TimeFormats.formatClock(ticketTrip.workSeconds)
                holder.typeText.text = durationText

                if (ticketTrip.distanceKm > 0.0) {
                    holder.arrowIcon.setImageResource(R.drawable.odometer)
                } else {
                    holder.arrowIcon.setImageResource(R.drawable.no_odometer)
                }

                val distanceText2: String = DistanceFormatter.formatKilometers(ticketTrip.distanceKm, true)
                holder.durationText.text = distanceText2

                // A null note counts as empty, and an empty note hides distanceText entirely.
                val note: String = ticketTrip.note ?: ""

                if (note.length > 0) {
                    holder.distanceText.visibility = View.VISIBLE
                    holder.distanceText.text = note
                } else {
                    holder.distanceText.visibility = View.GONE
                }

                if (ticketTrip.billable) {
                    holder.deleteLayout.setBackgroundResource(R.drawable.ticket_cell_selection_layout_shape_selected)
                    holder.leftActionLayout.setBackgroundResource(R.drawable.ticket_cell_layout_shape_selected)
                } else {
                    holder.deleteLayout.setBackgroundResource(R.drawable.ticket_cell_selection_layout_shape)
                    holder.leftActionLayout.setBackgroundResource(R.drawable.ticket_cell_layout_shape)
                }

                // A verified trip shows the progress indicator in place of deleteLayout.
                if (ticketTrip.verified) {
                    holder.loadingProgress.visibility = View.VISIBLE
                    holder.deleteLayout.visibility = View.GONE
                } else {
                    holder.loadingProgress.visibility = View.GONE
                    holder.deleteLayout.visibility = View.VISIBLE
                }

                // Toggles billable on the shared TicketWork object; rows is not rebuilt because
                // the set of rows stays the same.
                holder.rightActionLayout.setOnClickListener { v: View? ->
                    ticketTrip.billable = !ticketTrip.billable

                    saveAndRefresh()
                }

                // The key is the ticketWorkId string, the same key closeOpenItems and
                // onTripEditClick use, so a recycled holder gets the swipe state of the ticket it
                // now shows.
                swipeHelper.bind((holder).swipeRevealLayout, ticketTrip.ticketWorkId.toString())

                (holder).rootLayout.requestLayout()
                (holder).leftActionLayout.requestLayout()
                (holder).swipeRevealLayout.requestLayout()

                // When swipeRevealLayout.isOpened() is true, the tap only closes open rows. Otherwise it
                // also reports the trip.
                holder.leftActionLayout.setOnClickListener { view: View? -> onTripClick(holder, ticketTrip, view) }

                // The retry button closes this row's swipe layout and asks the listener to edit
                // the trip.
                holder.retryButton.setOnClickListener { view: View? -> onTripEditClick(ticketTrip, view) }
            }
        }
    }

    /**
     * Swipe rows are closed first, then TicketSelectionHelper updates the containers, then the
     * list redraws, and only then does the listener hear of it. Rows are not rebuilt, so this
     * suits only changes that keep the same rows.
     */
    private fun saveAndRefresh() {
        closeOpenItems()
        expandedState.updateContainerSelection(containers)
        notifyDataSetChanged()
        listener?.onSelectionChanged()
    }

    /**
     * Example: container A (selected, three items) then B (not selected, two items) yields four
     * rows: header A, header B and B's two tickets. closeOpenItems runs while rows still holds the
     * old list, so it also closes tickets that are about to disappear.
     */
    private fun rebuildRows() {
        closeOpenItems()
        rows = mutableListOf()

        for (container in containers) {
            // The run block only scopes this cellItem apart from the one in the item loop.
            run {
                val cellItem = WorkOrderTicketTripsRecyclerViewItem()
                cellItem.viewType = RowType.workOrderTicketTripsContainerHeader
                cellItem.anObject = container
                rows.add(cellItem)
            }

            val selected = container.selected
            if (!selected) {
                for (ticket in container.items) {
                    val cellItem = WorkOrderTicketTripsRecyclerViewItem()
                    cellItem.viewType = RowType.workOrderTicketTripCell
                    cellItem.anObject = ticket
                    rows.add(cellItem)
                }
            }
        }
    }

    /**
     * Rows are rebuilt but the RecyclerView isn't notified here, so the display changes only at
     * the next notify call.
     */
    fun setContainers(newContainers: List<ItemListState>) {
        containers = newContainers

        rebuildRows()
    }

    /**
     * Calls swipeHelper.closeLayout for every ticket row, including rows that are off screen.
     */
    fun closeOpenItems() {
        for (cellItem in rows) {
            val data = cellItem.anObject

            // Header rows are skipped, and tickets of a collapsed container aren't in rows, so
            // their layouts aren't closed here.
            if (data is TicketWork && cellItem.viewType == RowType.workOrderTicketTripCell) {
                val ticketTrip = cellItem.anObject as TicketWork

                swipeHelper.closeLayout(ticketTrip.ticketWorkId.toString())
            }
        }
    }

    private fun onTripClick(holder: ViewHolder, ticketTrip: TicketWork, view: View?) {
        // The cast holds because only the TicketTripViewHolder branch installs this click
        // listener.
        val swipeRevealLayout = (holder as TicketTripViewHolder).swipeRevealLayout

        if (swipeRevealLayout.isOpened()) {
            closeOpenItems()
        } else {
            closeOpenItems()

            listener?.onTripSelected(ticketTrip)
        }
    }

    private fun onTripEditClick(ticketTrip: TicketWork, view: View?) {
        // Only this ticket's swipe state is passed to swipeHelper.closeLayout before the listener is called.
        swipeHelper.closeLayout(ticketTrip.ticketWorkId.toString())

        listener?.onTripEditRequested(ticketTrip)
    }
}
