/*
 * Turns a list of OptionListState groups into RecyclerView rows and binds them. setContainers
 * stores the groups, and rebuildItems flattens them into items: one header per group, its tickets
 * unless the group's selected flag is set, and a trailing loading row while loading is true.
 * onCreateViewHolder maps view type ints back to holders. onBindViewHolder fills headers with
 * group totals and ticket rows with priority, stats, due date and location. Header taps collapse
 * or expand a group and rebuild the rows. The action buttons change group or ticket state and then
 * call refresh, which updates selection through SelectionUpdater, redraws every row and notifies
 * the listener.
 */
package app.ticketlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.Priority
import app.fleet2.WorkOrderStatus
import app.format.DistanceFormatter
import app.format.TimeFormats
import app.i18n.formatDate
import i18n.normalize
import app.machines3.OptionListState
import app.mapping.totalAmount
import app.mapping.totalCount
import app.mapping.totalQuantity
import app.ticket.Ticket
import app.ui.holder.TicketGroupViewHolder
import app.workorder.grouping.SelectionUpdater
import com.tortevio.vallevel.R
import loading.LoadingCellViewHolder
import workorder.WorkOrderTotals
import java.util.Date

class WorkOrderTicketsAdapter(private val context: Context, private val listener: WorkOrderListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read on every bind: completed shows header totals and the completed icon on cells, and
     * newStatus hides the per-ticket stats. Changing it here does not redraw rows by itself.
     */
    var statusFilter: WorkOrderStatus = WorkOrderStatus.unspecified
    /**
     * Source groups; items is always derived from them by rebuildItems.
     */
    private var containers: kotlin.collections.List<OptionListState> = kotlin.collections.listOf()
    private var items: kotlin.collections.MutableList<WorkOrderListItem> = kotlin.collections.mutableListOf()
    private var loading = false

    private var expansionState: SelectionUpdater = SelectionUpdater()

    /**
     * Sums totalQuantity, totalCount and totalAmount over the group's tickets. For example,
     * tickets with quantities 30 and 45 give a time of 75, and an empty group gives all zeros.
     */
    private fun computeTotals(container: OptionListState): WorkOrderTotals {
        var time = 0
        var parking = 0
        var odometer = 0.0
        for(ticket in container.options) {
            time += ticket.totalQuantity
            parking += ticket.totalCount
            odometer += ticket.totalAmount
        }
        return WorkOrderTotals(time, parking, odometer)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the row's position, so a row's id changes whenever rows before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The enum's int travels to onCreateViewHolder, which turns it back with findByValue.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return item.viewType.value
    }

    /**
     * Only clears the flag. The loading row stays in items until rebuildItems next runs, and
     * nothing is notified here.
     */
    fun hideLoading() {
        if (!loading) return
        loading = false
    }

    /**
     * Does not rebuild items. It suits changes that leave collapse state alone, such as group
     * selection or ticket flags.
     */
    fun refresh() {
        expansionState.refreshContainerSelection(containers)
        notifyDataSetChanged()
        listener?.onItemsChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Both the payload type and the holder type must match. The loading row, with a null
        // payload, skips both branches and goes straight to the last-item check.
        if (item.payload is OptionListState && holder is TicketsHeaderViewHolder) {
            val container = item.payload as OptionListState

            holder.title.text = container.title
            if (statusFilter == WorkOrderStatus.completed) {
                holder.details.visibility = View.VISIBLE

                // Totals are recomputed on every bind of the header, not cached.
                val totals = computeTotals(container)
                if (totals.time > 0) {
                    holder.timeIcon.setImageResource(R.drawable.time_icon)
                } else {
                    holder.timeIcon.setImageResource(R.drawable.no_time)
                }
                holder.timeText.text = TimeFormats.formatClock(totals.time)

                if (totals.parking > 0) {
                    holder.parkingIcon.setImageResource(R.drawable.parking)
                } else {
                    holder.parkingIcon.setImageResource(R.drawable.no_parking)
                }
                // The parking count is rendered with the same clock formatter as time.
                holder.parkingText.text = TimeFormats.formatClock(totals.parking)

                if (totals.odometer > 0.0) {
                    holder.odometerIcon.setImageResource(R.drawable.odometer)
                } else {
                    holder.odometerIcon.setImageResource(R.drawable.no_odometer)
                }
                holder.odometerText.text = DistanceFormatter.formatKilometers(totals.odometer, true)
            } else {
                holder.details.visibility = View.GONE
            }

            // expand/collapse
            holder.container.setOnClickListener {
                // selected means collapsed: rebuildItems omits the tickets of a selected group.
                // The rows therefore have to be rebuilt before the full redraw.
                container.selected = !container.selected
                rebuildItems()
                notifyDataSetChanged()
            }
            // The collapsed drawable goes with selected true, matching the rows rebuildItems
            // leaves out.
            if (container.selected) {
                holder.expandIcon.setImageResource(R.drawable.header_collapsed)
            } else {
                holder.expandIcon.setImageResource(R.drawable.header_expanded)
            }

            // selection
            holder.actionButton.setOnClickListener {
                // Inverts the group's enabled state through SelectionUpdater. refresh then
                // redraws, so the tick at the enabled check below reflects the new state.
                val selected = !container.enabled
                expansionState.setContainerSelected(container, selected)
                refresh()
            }

            if (container.enabled) {
                holder.icon.setImageResource(R.drawable.header_tick)
            } else {
                holder.icon.setImageDrawable(null)
            }
            // header rows never report the last bound position
            return
        } else if (item.payload is Ticket && holder is TicketCellViewHolder) {
            val ticket = item.payload as Ticket
            holder.titleText.text = ticket.summary

            if (statusFilter == WorkOrderStatus.completed) {
                holder.priorityIcon.setImageResource(R.drawable.work_order_ticket_status_completed)
            } else {
                // Priorities outside the four listed clear the icon, so a recycled row does not
                // keep an earlier ticket's icon.
                val priorityIcon = when (ticket.priority) {
                    Priority.low -> R.drawable.work_order_ticket_priority_low
                    Priority.normal -> R.drawable.work_order_ticket_priority_normal
                    Priority.high -> R.drawable.work_order_ticket_priority_high
                    Priority.urgent -> R.drawable.work_order_ticket_priority_urgent
                    else -> null
                }
                if (priorityIcon != null) holder.priorityIcon.setImageResource(priorityIcon) else holder.priorityIcon.setImageDrawable(null)
            }

            holder.descriptionText.text = ticket.projectName

            val description = ticket.description
            // An empty description hides the whole notes row instead of showing a blank line.
            if (description != "") {
                holder.notesRow.visibility = View.VISIBLE
                holder.notesText.text = description
            } else {
                holder.notesRow.visibility = View.GONE
            }

            // Other filters show the ticket's own totals, using the same zero-versus-positive icon
            // choice as the header.
            if (statusFilter == WorkOrderStatus.newStatus) {
                holder.statsRow.visibility = View.GONE
            } else {
                holder.statsRow.visibility = View.VISIBLE

                if (ticket.totalQuantity > 0) {
                    holder.timeIcon.setImageResource(R.drawable.time_icon)
                } else {
                    holder.timeIcon.setImageResource(R.drawable.no_time)
                }
                holder.timeText.text = TimeFormats.formatClock(ticket.totalQuantity)

                if (ticket.totalCount > 0) {
                    holder.parkingIcon.setImageResource(R.drawable.parking)
                } else {
                    holder.parkingIcon.setImageResource(R.drawable.no_parking)
                }
                holder.parkingText.text = TimeFormats.formatClock(ticket.totalCount)

                if (ticket.totalAmount > 0.0) {
                    holder.odometerIcon.setImageResource(R.drawable.odometer)
                } else {
                    holder.odometerIcon.setImageResource(R.drawable.no_odometer)
                }
                holder.odometerText.text = DistanceFormatter.formatKilometers(ticket.totalAmount, true)
            }

            val dueDate = ticket.dueLocalTime
            if (dueDate != null) {
                // Compared with the current time at bind, so a row becomes overdue only when it is
                // rebound. Past dates get the overdue icon and opaque red text; others get opaque
                // black.
                if (dueDate < Date()) {
                    holder.dueDateIcon.setImageResource(R.drawable.overdue)
                    holder.dueDateText.setTextColor(0xffff0000.toInt())
                } else {
                    holder.dueDateIcon.setImageResource(R.drawable.no_time)
                    holder.dueDateText.setTextColor(0xff000000.toInt())
                }
                holder.dueDateText.text = dueDate.formatDate("dd.MM.yyyy, HH:mm")
            } else {
                holder.dueDateIcon.setImageResource(R.drawable.no_time)
                holder.dueDateText.setTextColor(0xff000000.toInt())
                // With no due date, the text comes from normalize with a key, in black with the
                // no_time icon.
                holder.dueDateText.text = normalize( "work_order_no_due_date" )
            }

            // Trimmed first, so an address of only spaces becomes empty and the location row is
            // hidden.
            val location = ticket.targetAddress?.trim()
            if (location != null && location != "") {
                holder.locationRow.visibility = View.VISIBLE
                holder.locationText.text = location
            } else {
                holder.locationRow.visibility = View.GONE
            }

            holder.actionButton.setOnClickListener {
                // Flips the flag in place. refresh then rebinds, so the backgrounds below switch
                // between selected and plain shapes.
                ticket.flagged = !ticket.flagged
                refresh()
            }
            if (ticket.flagged) {
                holder.selectionLayout.setBackgroundResource(R.drawable.ticket_cell_selection_layout_shape_selected)
                holder.statusRow.setBackgroundResource(R.drawable.ticket_cell_layout_shape_selected)
            } else {
                holder.selectionLayout.setBackgroundResource(R.drawable.ticket_cell_selection_layout_shape)
                holder.statusRow.setBackgroundResource(R.drawable.ticket_cell_layout_shape)
            }

            holder.container.setOnClickListener {
                listener?.onTicketClicked(ticket)
            }

        }

        // Reached by ticket and loading rows only. With items [header, ticket, loading], binding
        // position 2 fires the callback.
        if (position == items.size - 1) {
            listener?.onLastItemBound()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // findByValue returns null for an unknown int, and that case, like unspecified, falls to
        // the else branch and builds a TicketGroupViewHolder.
        val v: RecyclerView.ViewHolder = when (WorkOrderViewType.findByValue(viewType)) {
            WorkOrderViewType.workOrderTicketsContainerHeader ->
                TicketsHeaderViewHolder.create(context, parent)
            WorkOrderViewType.workOrderTicketCell ->
                TicketCellViewHolder.create(context, parent)
            WorkOrderViewType.workOrderTicketLoadingCell ->
                LoadingCellViewHolder.create(context, parent)
            else -> TicketGroupViewHolder.create(context, parent)
        }
        return v
    }

    /**
     * Rebuilds items but does not notify the RecyclerView. Rows change on screen after a notify,
     * for example from refresh.
     */
    fun setContainers(containers: kotlin.collections.List<OptionListState>) {
        this.containers = containers
        rebuildItems()
    }

    /**
     * Only sets the flag. The loading row is added the next time rebuildItems runs.
     */
    fun showLoading() {
        if (loading) return
        loading = true
    }

    /**
     * Builds a fresh list each time. For example, an expanded group with 2 tickets, a collapsed
     * group with 3 and loading true give [header, ticket, ticket, header, loading], 5 rows.
     */
    private fun rebuildItems() {
        items = kotlin.collections.mutableListOf()

        for (container in containers) {
            val containerItem = WorkOrderListItem()
            containerItem.viewType = WorkOrderViewType.workOrderTicketsContainerHeader
            containerItem.payload = container
            items.add(containerItem)

            if (!container.selected) {
                for (ticket in container.options) {
                    val item = WorkOrderListItem()
                    item.viewType = WorkOrderViewType.workOrderTicketCell
                    item.payload = ticket
                    items.add(item)
                }
            }
        }

        if (loading) {
            val item = WorkOrderListItem()
            item.viewType = WorkOrderViewType.workOrderTicketLoadingCell
            item.payload = null
            items.add(item)
        }
    }
}
