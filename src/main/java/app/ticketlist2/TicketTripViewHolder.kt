/*
 * Holds the child views of one trip row in a RecyclerView list, found once when the holder is
 * built so binding code can reach them without searching the view tree again. The companion
 * Factory inflates the row layout and wraps the resulting view in a new holder.
 */
package app.ticketlist2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.chauthai.swipereveallayout.SwipeRevealLayout

class TicketTripViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each lookup runs once, in the constructor. findViewById returns null when the inflated
     * layout has no view with that id, so every field can be null despite having no declared
     * nullable type.
     */
    val rootLayout = view.findViewById<LinearLayout>(ViewIds.rootLayout)
    val swipeRevealLayout = view.findViewById<SwipeRevealLayout>(ViewIds.swipeRevealLayout)

    /**
     * The left, right and delete layouts sit in the same row as the SwipeRevealLayout found above.
     */
    val leftActionLayout = view.findViewById<RelativeLayout>(ViewIds.leftActionLayout)
    val rightActionLayout = view.findViewById<RelativeLayout>(ViewIds.rightActionLayout)
    val deleteLayout = view.findViewById<RelativeLayout>(ViewIds.deleteLayout)

    val statusIcon = view.findViewById<ImageView>(ViewIds.statusIcon)
    val statusText = view.findViewById<TextView>(ViewIds.statusText)
    val typeIcon = view.findViewById<ImageView>(ViewIds.typeIcon)
    val typeText = view.findViewById<TextView>(ViewIds.typeText)
    val arrowIcon = view.findViewById<ImageView>(ViewIds.arrowIcon)
    val durationText = view.findViewById<TextView>(ViewIds.durationText)
    val distanceText = view.findViewById<TextView>(ViewIds.distanceText)

    val loadingProgress = view.findViewById<ProgressBar>(ViewIds.loadingProgress)
    val retryButton = view.findViewById<Button>(ViewIds.retryButton)

    companion object Factory {
        fun create(
            context: Context,
            parent: ViewGroup
        ): TicketTripViewHolder {
            // Passing parent with attachToRoot false gives the row layout params from the
            // RecyclerView, while leaving the RecyclerView to add the view itself.
            val view = LayoutInflater.from(context)
                .inflate(
                    R.layout.work_order_ticket_trips_list_cell,
                    parent,
                    false
                )
            return TicketTripViewHolder(view)
        }
    }
}
