/*
 * Holds the child views of a group header row in the work order list, created by the same
 * inflate-then-wrap factory as the ticket cell. The adapter binds the group title, an
 * expand/collapse icon, a selection tick and a totals row that is shown only for completed work
 * orders. The header and the cell share the stats ids, so the adapter fills both rows with the
 * same icons and formatters.
 */
package app.ticketlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TicketsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): TicketsHeaderViewHolder {
            val layout_resource = R.layout.work_order_ticket_header
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(layout_resource, parent, false)
            return TicketsHeaderViewHolder(view)
        }
    }

    /**
     * Tapping this whole area toggles whether the group's tickets are listed.
     */
    val container = view.findViewById<FrameLayout>(ViewIds.container)

    /**
     * Shows the tick drawable while the group is enabled and is cleared otherwise.
     */
    val icon = view.findViewById<ImageView>(ViewIds.header_tick_icon)
    val expandIcon = view.findViewById<ImageView>(ViewIds.header_expand_icon)
    val title = view.findViewById<TextView>(ViewIds.header_title)
    val actionButton = view.findViewById<Button>(ViewIds.header_action_button)

    /**
     * Uses the same stats_row id as the ticket cell. It is visible only when the adapter's
     * statusFilter is completed.
     */
    val details = view.findViewById<LinearLayout>(ViewIds.stats_row)

    /**
     * Shows sums over all tickets in the group, computed by computeTotals at bind time.
     */
    val timeIcon = view.findViewById<ImageView>(ViewIds.time_icon)
    val timeText = view.findViewById<TextView>(ViewIds.time_text)

    val parkingIcon = view.findViewById<ImageView>(ViewIds.parking_icon)
    val parkingText = view.findViewById<TextView>(ViewIds.parking_text)

    val odometerIcon = view.findViewById<ImageView>(ViewIds.odometer_icon)
    val odometerText = view.findViewById<TextView>(ViewIds.odometer_text)
}
