/*
 * Builds and fills the map overlay cells for work-order tickets, acting as the CellHandler the
 * overlay calls. createCellView inflates a cell and sets the title, priority icon, project name
 * and a due or completion date, then either resolves the address or shows a placeholder, depending
 * on ready; bindCell later runs the address step alone. Address lookup goes through a shared
 * reverse geocoder whose pending requests are cancelled before each new lookup and when a drag
 * starts. A resolved address is written back into the ticket's remarks so later binds reuse it.
 * Clicks on a cell go to the single registered CellReadyListener.
 */
package app.ticketmap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.fleet2.Priority
import app.fleet2.WorkOrderStatus
import app.geocode.GeocoderClient
import app.i18n.formatDate
import app.i18n.normalize
import app.map.MapDrawableItem
import app.mapoverlay2.CellHandler
import app.mapoverlay2.CellHolder
import app.mapoverlay2.CellReadyListener
import app.mapping.hasCoordinates
import app.model.TextStyler
import app.ticket.Ticket
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date

class WorkOrderOverlayAdapter: CellHandler, KoinComponent {
    //<editor-fold desc="Dependencies">
    private val addressResolver: GeocoderClient by inject()
    private val cachedAddressStore: TextStyler by inject()
    //</editor-fold>

    //<editor-fold desc="Properties">
    private var listener: CellReadyListener? = null
    //</editor-fold>

    //<editor-fold desc="CellHandler">
    override fun registerListener(listener: CellReadyListener) {
        // Only one listener is kept; a later registration replaces the earlier one, and clicks
        // before any registration are dropped.
        this.listener = listener
    }

    override fun holderFor(view: View): CellHolder {
        return WorkOrderMapViewHolder(view)
    }

    override fun bindCell(holder: CellHolder, item: MapDrawableItem) {
        // Items whose tag is not a Ticket, and holders of any other type, are left untouched.
        val ticket = item.tag as? Ticket ?: return
        if (holder is WorkOrderMapViewHolder) {
            bindAddress(holder, ticket)
        }
    }

    override fun createCellView(
        context: Context,
        parent: ViewGroup,
        item: MapDrawableItem,
        ready: Boolean
    ): View {
        val layoutInflater = LayoutInflater.from(context)
        // With attachToRoot false, parent only supplies layout params and the view is not attached
        // here.
        val view = layoutInflater.inflate(
            R.layout.work_order_map_overlay_cell_layout,
            parent,
            false
        )
        // A non-ticket item still gets the inflated but unfilled cell.
        val ticket = item.tag as? Ticket ?: return view
        val holder = WorkOrderMapViewHolder(view)

        holder.overlayLayout.setOnClickListener {
            listener?.onCellReady(this, item)
        }

        holder.titleView.text = ticket.summary

        // A completed ticket shows the completed-status icon whatever its priority; otherwise the
        // priority picks the icon, and unspecified gives none.
        val priorityDrawable = if (ticket.status == WorkOrderStatus.completed) {
            R.drawable.work_order_ticket_status_completed
        } else {
            when (ticket.priority) {
                Priority.unspecified -> null
                Priority.low -> R.drawable.work_order_ticket_priority_low
                Priority.normal -> R.drawable.work_order_ticket_priority_normal
                Priority.high -> R.drawable.work_order_ticket_priority_high
                Priority.urgent -> R.drawable.work_order_ticket_priority_urgent
            }
        }

        if (priorityDrawable != null) {
            holder.priorityIcon.setImageResource(priorityDrawable)
        } else {
            holder.priorityIcon.setImageDrawable(null)
        }

        holder.descriptionView.text = ticket.projectName

        if (ticket.status == WorkOrderStatus.completed) {
            holder.dateIcon.setImageResource(R.drawable.time_icon)
            holder.dateText.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.map_overlay_description_text_color
                )
            )
            holder.dateText.text = ticket.completedLocalTime
                ?.formatDate("dd/MM/yyyy, HH:mm")
                ?: ""
        } else {
            val dueDate = ticket.dueLocalTime
            if (dueDate != null) {
                // Compared with the current time at binding, so a due date of yesterday 14:00 gets
                // the overdue icon and color, and a shown cell does not change if its due date
                // passes while visible.
                if (dueDate < Date()) {
                    holder.dateIcon.setImageResource(R.drawable.overdue)
                    holder.dateText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.overdue_due_date_color
                        )
                    )
                } else {
                    holder.dateIcon.setImageResource(R.drawable.no_time)
                    holder.dateText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.map_overlay_description_text_color
                        )
                    )
                }
                holder.dateText.text = dueDate.formatDate("dd/MM/yyyy, HH:mm")
            } else {
                holder.dateIcon.setImageResource(R.drawable.no_time)
                holder.dateText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.map_overlay_description_text_color
                    )
                )
                holder.dateText.text = normalize("work_order_no_due_date")
            }
        }

        // When not ready the geocoder is not called: the ticket's target address is shown, or the
        // loading text if it has none.
        if (ready) {
            bindAddress(holder, ticket)
        } else {
            holder.addressView.text = ticket.targetAddress ?: normalize("address_loading")
        }

        return view
    }

    override fun onDragStarted() {
        // Stops pending lookups while the map is dragged; cells bound afterwards start new ones.
        addressResolver.cancelRequests()
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    private fun bindAddress(holder: WorkOrderMapViewHolder, ticket: Ticket) {
        // Cancelling first means only the most recent lookup can update a cell, across all cells
        // sharing this resolver.
        addressResolver.cancelRequests()

        // remarks serves as the cached address; a successful lookup below sets it, so later binds
        // return here without a request.
        ticket.remarks?.let {
            holder.addressView.text = it
            return
        }

        val latitude = ticket.latitude
        val longitude = ticket.longitude
        // Both the hasCoordinates flag and non-null latitude and longitude are required; otherwise
        // the address is left blank.
        if (!ticket.hasCoordinates || latitude == null || longitude == null) {
            holder.addressView.text = ""
            return
        }

        holder.addressView.text = normalize("address_loading")
        // The ticket id is passed as minAccuracy, and the success callback only accepts a result
        // whose correlationId equals that id.
        addressResolver.reverseGeocodeOnce(
            latitude = latitude,
            longitude = longitude,
            minAccuracy = ticket.ticketId,
            onSuccess = { address, correlationId ->
                // Ignore results that belong to a different ticket than the one requested
                if (correlationId != null && correlationId == ticket.ticketId) {
                    ticket.remarks = address
                    holder.addressView.text = address
                }
            },
            onError = {
                holder.addressView.text = ""
            }
        )
    }
    //</editor-fold>
}
