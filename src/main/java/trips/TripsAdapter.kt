/*
 * Flattens grouped trips into RecyclerView rows: a root header per named group, a sub header per
 * named sub group, then the trips of each expanded sub group. Assigning trips or tapping a header
 * rebuilds that flat list; a header check tap changes selection and calls refresh, which
 * recomputes selection flags, redraws and informs the listener. Trip rows are created and bound by
 * the TripViewFactory, with callbacks forwarding to the TripActionListener.
 */
package trips

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import app.ui.holder.TicketGroupViewHolder
import app.format.DistanceFormatter
import mo.TripHeaderViewHolder
import app.journal.entity.Trip
import trips2.TripsSelectionUpdater
import app.machines3.MachineGroup2
import app.machines3.NameType
import app.machines3.SubGroup
import app.machines3.VehicleControlState
import app.mapping.isWork

internal class TripsAdapter(
    private val context: Context,
    private val handler: TripViewFactory,
    val listener: TripActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    /**
     * Holds selection logic for groups; refresh hands it the current trips so their selection
     * flags are recomputed.
     */
    private val selection = TripsSelectionUpdater()

    /**
     * Display options are read when rows are bound, and setting one does not redraw by itself.
     */
    var checkable = false
    var compact = false
    var summaryVisible = false
    /**
     * In work mode a header shows only amount and offset; otherwise score and size are added, e.g.
     * amount 12 and score 3 give 12 or 15.
     */
    var workMode = false
    var hideRows = false
    var showCounts = false
    /**
     * Used only when a trip cell holder is created, so already created holders keep the earlier
     * value.
     */
    var showDuration = false
    var readOnly = false
    var filter: NameType? = null

    private var items: MutableList<TripsRecyclerViewItem> = mutableListOf()

    /**
     * Rebuilds items but does not notify, so the caller must trigger a redraw after assigning.
     */
    var trips: List<MachineGroup2> = emptyList()
        set(value) {
            field = value
            rebuildItems()
        }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType.value

    /**
     * Recomputes selection flags and redraws all rows without rebuilding items, so expand state
     * and row order stay as they are.
     */
    fun refresh() {
        selection.updateSelectionFlags(trips.toMutableList())
        notifyDataSetChanged()
        listener?.onSelectionChanged()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Notified as soon as the user starts dragging the list
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    this@TripsAdapter.handler.onScrollIdle()
                }
            }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val item1 = item.anObject
        // Header rows need a group item and a header holder; otherwise the trip branch runs, and
        // other items stay unbound.
        if (item1 is VehicleControlState && holder is TripHeaderViewHolder) {
            // Listeners are replaced on every bind, so a recycled holder acts on the item now at
            // its position.
            holder.headerLayout.setOnClickListener { onHeaderClick(item1, this, it) }
            holder.checkArea.setOnClickListener { onHeaderCheck(item1, this, it) }

            if (item1.visible) {
                holder.titleText.setTextColor(
                    ContextCompat.getColor(context, R.color.card_header_highlighted_text_color)
                )
            } else if (item.viewType == TripViewType.tripsRootHeader) {
                holder.titleText.setTextColor(
                    ContextCompat.getColor(context, R.color.card_header_root_left_text_color)
                )
            } else {
                holder.titleText.setTextColor(
                    ContextCompat.getColor(context, R.color.card_header_sub_left_text_color)
                )
            }

            // enabled means collapsed: rebuildItems lists a sub group's trips only while enabled
            // is false.
            if (item1.enabled) {
                holder.collapseIcon.setImageResource(R.drawable.header_collapsed)
            } else {
                holder.collapseIcon.setImageResource(R.drawable.header_expanded)
            }

            if (item1.selected) {
                holder.tickIcon.setImageResource(R.drawable.header_tick)
            } else {
                holder.tickIcon.setImageDrawable(null)
            }

            holder.titleText.text = item1.text
            val headerDistance = if (workMode) item1.amount else item1.amount + item1.score
            holder.distanceText.text = DistanceFormatter.formatKilometers(headerDistance, true)

            if (!showCounts) {
                holder.countBadge.visibility = View.GONE
            } else {
                // Example: size 4 and offset 2 show 6, or 2 in work mode; a count of zero or less
                // hides the badge.
                val count = if (workMode) item1.offset else item1.size + item1.offset
                if (count > 0) {
                    holder.countText.text = count.toString()
                    holder.countBadge.visibility = View.VISIBLE
                } else {
                    holder.countBadge.visibility = View.GONE
                }
            }
            return
        }

        if (item1 is Trip) {
            // The summary is requested only for work trips, and only when summaryVisible is set.
            handler.bindViewHolder(
                context,
                holder,
                item1,
                showCounts,
                compact,
                summaryVisible && item1.isWork,
                readOnly,
                checkable,
                hideRows,
                filter,
                { refresh() },
                { trip -> listener?.onTripOpen(trip) },
                { trip -> listener?.onTripDuplicate(trip) },
                { trip -> listener?.onTripDelete(trip) },
                { trip -> listener?.onTripEdit(trip) }
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Work trip cells use the factory's header holder while private trips get its trip holder;
        // unrecognised types fall back to TicketGroupViewHolder.
        return when (TripViewType.fromValue(viewType)) {
            TripViewType.privateTripCell -> handler.createTripViewHolder(context, parent, showDuration)
            TripViewType.workTripCell -> handler.createHeaderViewHolder(context, parent)
            TripViewType.tripsRootHeader -> TripHeaderViewHolder.create(context, parent, R.layout.trip_root_header_layout)
            TripViewType.tripsSubHeader -> TripHeaderViewHolder.create(context, parent, R.layout.trip_sub_header_layout)
            else -> TicketGroupViewHolder.create(context, parent)
        }
    }

    /**
     * Example: group A with one unnamed, expanded sub group of two trips yields a root header and
     * two trip cells. Root headers appear even when all sub groups are collapsed.
     */
    fun rebuildItems() {
        items = mutableListOf()
        trips.forEach { group ->
            if (group.text.isNotEmpty()) {
                items.add(TripsRecyclerViewItem(TripViewType.tripsRootHeader, group))
            }
            group.groups.forEach { subGroup ->
                if (subGroup.text.isNotEmpty()) {
                    items.add(TripsRecyclerViewItem(TripViewType.tripsSubHeader, subGroup))
                }
                // Trips of collapsed sub groups are not listed
                if (!subGroup.enabled) {
                    subGroup.subItems.forEach { trip ->
                        val viewType = if (trip.isWork) {
                            TripViewType.workTripCell
                        } else {
                            TripViewType.privateTripCell
                        }
                        items.add(TripsRecyclerViewItem(viewType, trip))
                    }
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        /**
         * A root tap flips its state and copies it to all its sub groups; a sub tap flips only
         * itself. Items are rebuilt since the listed trips change.
         */
        private fun onHeaderClick(item: Any, adapter: TripsAdapter, view: View) {
            if (item is MachineGroup2) {
                item.enabled = !item.enabled
                item.groups.forEach { it.enabled = item.enabled }
            }
            if (item is SubGroup) {
                item.enabled = !item.enabled
            }
            adapter.rebuildItems()
            adapter.notifyDataSetChanged()
        }

        private fun onHeaderCheck(item: Any, adapter: TripsAdapter, view: View) {
            // Only header rows reach here, so the cast holds; the opposite of the current flag
            // goes to the root or sub setter, then refresh redraws.
            val selected = !(item as VehicleControlState).selected
            if (item is MachineGroup2) {
                adapter.selection.setRootSelected(item, selected)
            }
            if (item is SubGroup) {
                adapter.selection.setSubSelected(item, selected)
            }
            adapter.refresh()
        }
    }
}
