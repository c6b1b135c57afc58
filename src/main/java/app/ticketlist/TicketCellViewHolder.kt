/*
 * Holds the child views of one ticket row in the work order list. The factory inflates the ticket
 * cell layout and wraps it. The constructor then looks up each child view once, so every later
 * bind can reuse the references without searching the view tree again.
 * WorkOrderTicketsAdapter.onBindViewHolder reads these fields to set texts, icons, backgrounds,
 * visibility and click listeners.
 */
package app.ticketlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TicketCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object Factory {
        /**
         * Inflates with attachToRoot false because RecyclerView attaches the row itself. Passing
         * the parent still lets the root's layout params be resolved against it.
         */
        fun create(context: Context, parent: ViewGroup): TicketCellViewHolder {
            val layout_resource = R.layout.work_order_ticket_cell
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(layout_resource, parent, false)
            return TicketCellViewHolder(view)
        }
    }

    /**
     * Each lookup runs once per holder, at construction. The ids come from ViewIds; findViewById
     * yields null for an id the inflated layout lacks.
     */
    val container = view.findViewById<RelativeLayout>(ViewIds.container)
    val statusRow = view.findViewById<LinearLayout>(ViewIds.status_row)
    /**
     * The adapter uses this button to flip the ticket's flagged state.
     */
    val actionButton = view.findViewById<Button>(ViewIds.action_button)
    /**
     * This background and statusRow's are swapped between the selected and plain shapes according
     * to ticket.flagged.
     */
    val selectionLayout = view.findViewById<RelativeLayout>(ViewIds.selection_layout)
    val titleText = view.findViewById<TextView>(ViewIds.title_text)
    val priorityIcon = view.findViewById<ImageView>(ViewIds.priority_icon)
    val notesRow = view.findViewById<LinearLayout>(ViewIds.notes_row)
    val notesText = view.findViewById<TextView>(ViewIds.notes_text)
    val descriptionText = view.findViewById<TextView>(ViewIds.description_text)
    /**
     * Hidden for the newStatus filter; otherwise it shows the ticket's time, parking and odometer
     * values.
     */
    val statsRow = view.findViewById<LinearLayout>(ViewIds.stats_row)
    val timeIcon = view.findViewById<ImageView>(ViewIds.time_icon)
    val timeText = view.findViewById<TextView>(ViewIds.time_text)
    val parkingIcon = view.findViewById<ImageView>(ViewIds.parking_icon)
    val parkingText = view.findViewById<TextView>(ViewIds.parking_text)
    val odometerIcon = view.findViewById<ImageView>(ViewIds.odometer_icon)
    val odometerText = view.findViewById<TextView>(ViewIds.odometer_text)
    /**
     * Switched to the overdue icon when the due date has passed.
     */
    val dueDateIcon = view.findViewById<ImageView>(ViewIds.due_date_icon)
    val dueDateText = view.findViewById<TextView>(ViewIds.due_date_text)
    val locationRow = view.findViewById<LinearLayout>(ViewIds.location_row)
    val locationText = view.findViewById<TextView>(ViewIds.location_text)
}
