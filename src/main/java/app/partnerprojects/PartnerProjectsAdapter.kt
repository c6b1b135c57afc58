/*
 * Turns a list of VehicleControlOverviewState groups into flat RecyclerView rows. Each group gets
 * a header row, followed by one cell row per ProjectActivityTicket in its items, but only while
 * the group's selected flag is false. setPartnerProjects stores the groups and builds the rows.
 * getItemViewType and onCreateViewHolder choose a holder from each row's viewType, and
 * onBindViewHolder fills it only when the row object and holder types match. Tapping a header
 * flips its group's flag, rebuilds the rows and redraws the list; tapping a cell passes its ticket
 * to the listener.
 */
package app.partnerprojects

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.CellStyles
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import app.model.reporting.ProjectActivityTicket
import app.machines3.VehicleControlOverviewState
import expenses.ExpenseHeaderViewHolder
import org.koin.core.component.KoinComponent

class PartnerProjectsAdapter(
    private var context: Context,
    listener: PartnerProjectListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    private var partnerProjects: List<VehicleControlOverviewState> = emptyList()
    /**
     * Derived entirely from partnerProjects and replaced as a whole by rebuildRows; every position
     * used by the adapter indexes into this list.
     */
    private var rows = mutableListOf<PartnerProjectsRecyclerViewItem>()
    private var listener: PartnerProjectListener? = null

    init {
        this.listener = listener
    }

    /**
     * Stores the groups and recomputes rows from each group's current selected flag.
     */
    fun setPartnerProjects(value: List<VehicleControlOverviewState>) {
        partnerProjects = value
        rebuildRows()
    }

    override fun getItemCount() = rows.size
    /**
     * The ID follows the slot, not the ticket, so after a header toggle the same ID can refer to a
     * different row.
     */
    override fun getItemId(position: Int): Long {
        // just use array index
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var row = rows[position]

        // Both type checks must pass. A holder from the fallback branch of onCreateViewHolder
        // matches neither case and is left unbound.
        if (row.anObject is VehicleControlOverviewState && holder is ExpenseHeaderViewHolder) {
            val ticket = row.anObject as VehicleControlOverviewState
            holder.titleText.text = ticket.title
            holder.setState(false, false)
            holder.setExpanded(ticket.selected)
            holder.container.setOnClickListener{onHeaderClick(ticket, this, it)}
        } else if (row.anObject is ProjectActivityTicket && holder is PartnerProjectViewHolder) {
            val lorveNor = row.anObject as ProjectActivityTicket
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
            holder.titleView.text = lorveNor.ticketName
            holder.subtitleView.text = lorveNor.projectName

            val labels = mutableListOf<CharSequence>()
            // Labels are the activity name first, then the description unless it equals a label
            // already added; activity "Survey" with description "Survey" gives "Survey", while
            // "Survey" with "Site B" gives "Survey -> Site B".
            if (lorveNor.activityName?.isNotEmpty() == true) {
                labels.add(lorveNor.activityName!!)
            }
            if (lorveNor.ticketDescription?.isNotEmpty() == true && !labels.contains(lorveNor.ticketDescription ?: "")) {
                labels.add(lorveNor.ticketDescription ?: "")
            }

            val labelText = labels.joinToString(separator = " -> ")
            // With no labels the view is set to GONE, so it takes no space in the cell.
            if (labelText.isNotEmpty()) {
                holder.labelsView.setText(labelText)
                holder.labelsView.visibility = View.VISIBLE
            } else {
                holder.labelsView.visibility = View.GONE
            }
            // active is nullable, and null is treated like false, hiding the icon.
            if (lorveNor.active == true) {
                holder.statusIcon.visibility = View.VISIBLE
            } else {
                holder.statusIcon.visibility = View.GONE
            }
            holder.container.setOnClickListener{onCellClick(this, lorveNor, it)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any value other than the two known row types falls through to TicketGroupViewHolder.
        when (PartnerProjectViewType.fromValue(viewType)) {
            PartnerProjectViewType.lorveNorHeader -> {
                return ExpenseHeaderViewHolder.create(context, parent)
            }
            PartnerProjectViewType.lorveNorCell -> {
                return PartnerProjectViewHolder.create(context, parent)
            }
            else -> {
                return TicketGroupViewHolder.create(context, parent)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return rows[position].viewType.value
    }

    private fun onHeaderClick(partnerProjectsContainer: VehicleControlOverviewState, adapter: PartnerProjectsAdapter, view: View) {
        // The whole rows list is replaced, so a full data-set change is reported. Two unselected
        // groups with 3 and 2 items give 7 rows; selecting the first leaves 4 rows.
        partnerProjectsContainer.selected = !partnerProjectsContainer.selected
        adapter.rebuildRows()
        adapter.notifyDataSetChanged()
    }

    private fun onCellClick(adapter: PartnerProjectsAdapter, lorveNor: ProjectActivityTicket, view: View) {
        // If no listener was supplied, the tap has no effect.
        adapter.listener?.onLorveNorClick(lorveNor)
    }

    /**
     * Headers are added in group order, each directly followed by its items, which keeps every
     * cell below its own header.
     */
    private fun rebuildRows() {
        rows = mutableListOf<PartnerProjectsRecyclerViewItem>()
        partnerProjects.forEach { partnerProjectsContainer ->
            val partnerProjectsHeaderItem = PartnerProjectsRecyclerViewItem()
            partnerProjectsHeaderItem.viewType = PartnerProjectViewType.lorveNorHeader
            partnerProjectsHeaderItem.anObject = partnerProjectsContainer
            rows.add(partnerProjectsHeaderItem)
            if (!partnerProjectsContainer.selected) {
                partnerProjectsContainer.items.forEach { lorveNor ->
                    val partnerProjectsItem = PartnerProjectsRecyclerViewItem()
                    partnerProjectsItem.viewType = PartnerProjectViewType.lorveNorCell
                    partnerProjectsItem.anObject = lorveNor
                    rows.add(partnerProjectsItem)

                }
            }
        }
    }
}
