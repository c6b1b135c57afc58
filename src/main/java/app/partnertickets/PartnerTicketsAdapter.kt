/*
 * Shows partner ticket containers as a flat RecyclerView list, with a header row for each
 * container followed by its tickets. setContainers and header taps both rebuild the flat rows from
 * the containers and then refresh the whole list. A container's loading flag decides whether its
 * tickets are listed, and tapping a header flips that flag. Tapping a ticket forwards it to the
 * listener.
 */
package app.partnertickets

import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.PreparationState
import app.list.items.CellStyles
import app.mapping.partnerTicketStatusText
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import app.model.reporting.Ticket as PartnerTicket
import app.machines3.SuggestionsState as PartnerTicketsContainer
import expenses.ExpenseHeaderViewHolder

class PartnerTicketsAdapter(
    private val context: Context,
    private val listener: PartnerTicketListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flat form of containers. It is rebuilt from scratch and never edited in place, so it must be
     * rebuilt after any change to the containers or their loading flags.
     */
    private var rows: MutableList<PartnerTicketRecyclerViewItem> = mutableListOf()
    private var containers: List<PartnerTicketsContainer> = listOf()

    fun setContainers(containers: List<PartnerTicketsContainer>) {
        this.containers = containers
        rebuildRows()
        notifyDataSetChanged()
    }

    private fun rebuildRows() {
        // Example: container A with loading false and two items, then B with loading true, give
        // the rows header A, item, item, header B.
        rows = mutableListOf()
        containers.forEach { container ->
            rows.add(
                PartnerTicketRecyclerViewItem().apply {
                    viewType = PartnerTicketViewType.partnerTicketHeader
                    anObject = container
                }
            )

            if (!container.loading) {
                container.items.forEach { item ->
                    rows.add(
                        PartnerTicketRecyclerViewItem().apply {
                            viewType = PartnerTicketViewType.partnerTicketCell
                            anObject = item
                        }
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * Returns the enum's Int value. onCreateViewHolder maps it back with findByValue and gives any
     * unmatched value a TicketGroupViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return rows[position].viewType.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (PartnerTicketViewType.findByValue(viewType)) {
            PartnerTicketViewType.partnerTicketHeader -> {
                ExpenseHeaderViewHolder.create(context, parent)
            }
            PartnerTicketViewType.partnerTicketCell -> {
                PartnerTicketViewHolder.create(context, parent)
            }
            else -> TicketGroupViewHolder.create(context, parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val item = row.anObject

        // Each run block binds only when both the item and the holder have the expected types;
        // otherwise it returns from the block and leaves the holder untouched.
        run {
            // header
            val headerItem = item as? PartnerTicketsContainer ?: return@run
            val holder = holder as? ExpenseHeaderViewHolder ?: return@run

            holder.titleText.text = headerItem.title
            holder.setState(false, false)
            // setExpanded receives the same loading flag that hides this container's tickets and
            // that a header tap flips.
            holder.setExpanded(headerItem.loading)
            holder.container.setOnClickListener { view -> onToggleClicked(headerItem, view) }
        }

        run {
            // cell
            val cell = item as? PartnerTicket ?: return@run
            val holder = holder as? PartnerTicketViewHolder ?: return@run

            CellStyles.applyStyle(
                context = context,
                root = holder.rootView,

                advanced = true,
                padding = true,
                minimalHeight = true,
                decorations = true,

                roundingType = null,
                marginLeftAdvanced = R.dimen.trip_partner_assignment_cell_content_padding_left,
                marginRightAdvanced = R.dimen.trip_partner_assignment_cell_content_padding_right,
                marginHorizontalAdvanced = R.dimen.trip_partner_assignment_cell_horizontal_margin,
                marginVerticalAdvanced = R.dimen.trip_partner_assignment_cell_vertical_margin
            )

            holder.nameView.text = cell.name
            // The status label is hidden only for PreparationState.unknown; otherwise its text is
            // shown in parentheses.
            if (cell.status != PreparationState.unknown) {
                val statusText = cell.status?.let { it.partnerTicketStatusText() }
                holder.typeView.text = "($statusText)"
                holder.typeView.visibility = VISIBLE
            } else {
                holder.typeView.visibility = GONE
            }
            val description = cell.description
            // Notes are hidden when the description is null or empty.
            if (description != null && description.isNotEmpty()) {
                holder.notesView.text = description
                holder.notesView.visibility = VISIBLE
            } else {
                holder.notesView.visibility = GONE
            }

            // billable is set by PartnerTicketsViewModel.markSelectedTickets on loaded tickets
            // whose name matches the session's work order.
            if (cell.billable) {
                holder.badgeView.visibility = VISIBLE
            } else {
                holder.badgeView.visibility = GONE
            }
            holder.contentLayout.setOnClickListener { view -> onTicketClicked(cell, view) }
        }
    }

    private fun onToggleClicked(headerItem: PartnerTicketsContainer, view: View) {
        // Flips the flag on the container instance itself, the same object passed to
        // setContainers, then rebuilds so its tickets appear or disappear.
        headerItem.loading = !headerItem.loading

        rebuildRows()
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an id changes whenever the rows are rebuilt.
        return position.toLong()
    }

    private fun onTicketClicked(ticket: PartnerTicket, view: View) {
        listener?.onTicketSelected(ticket)
    }
}
