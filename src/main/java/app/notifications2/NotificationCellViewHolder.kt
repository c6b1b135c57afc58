/*
 * Holds the views of one inflated notification cell so the adapter can bind a message without
 * repeated lookups. Instances come from the companion's create, which inflates the cell layout for
 * a given parent.
 */
package app.notifications2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.chauthai.swipereveallayout.SwipeRevealLayout

class NotificationCellViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): NotificationCellViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.notification_cell, parent, false)
            return NotificationCellViewHolder(view)
        }
    }

    private val contentContainer: RelativeLayout = view.findViewById(ViewIds.contentContainer)
    /**
     * The adapter binds this to a message id through ViewBinderHelper, which tracks open state per
     * id.
     */
    val swipeLayout: SwipeRevealLayout = view.findViewById(ViewIds.swipeLayout)
    val deleteContainer: RelativeLayout = view.findViewById(ViewIds.deleteContainer)
    val progressBar: ProgressBar = view.findViewById(ViewIds.progressBar)
    val titleText: TextView = view.findViewById(ViewIds.titleText)
    val timeText: TextView = view.findViewById(ViewIds.timeText)
    val unreadIndicator: ImageView = view.findViewById(ViewIds.unreadIndicator)
    val archiveButton: Button = view.findViewById(ViewIds.archiveButton)
}
