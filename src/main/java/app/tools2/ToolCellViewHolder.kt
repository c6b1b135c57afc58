/*
 * Caches the child views of one tool card so ToolsAdapter can refill them on each bind without
 * repeated lookups. The views are found once by ViewIds constants when the holder is built, and
 * create inflates the card layout for a RecyclerView parent.
 */
package app.tools2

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

class ToolCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Receives the card background that marks an active tool and the whole-row click.
     */
    val rootContainer = view.findViewById<LinearLayout>(ViewIds.rootLayout)
    /**
     * Shown while the tool is locked, in place of the location area.
     */
    val progressBar = view.findViewById<ProgressBar>(ViewIds.progressBar)
    /**
     * Options and assign areas are separate click targets from the row itself.
     */
    val optionsContainer = view.findViewById<RelativeLayout>(ViewIds.optionsLayout)
    val selectionIcon = view.findViewById<ImageView>(ViewIds.selectionImage)
    val nameText = view.findViewById<TextView>(ViewIds.nameText)
    val assignButton = view.findViewById<Button>(ViewIds.assignButton)
    val statusButton = view.findViewById<Button>(ViewIds.statusButton)
    val assignContainer = view.findViewById<RelativeLayout>(ViewIds.assignLayout)
    val locationContainer = view.findViewById<LinearLayout>(ViewIds.locationLayout)
    val locationIcon = view.findViewById<ImageView>(ViewIds.locationImage)
    /**
     * Holds a formatted beacon distance, or is hidden when none exists.
     */
    val distanceText = view.findViewById<TextView>(ViewIds.distanceText)
    /**
     * Battery text, its icon and the underlined link live in this block.
     */
    val scanInfoContainer = view.findViewById<LinearLayout>(ViewIds.scanInfoLayout)
    val scanIcon = view.findViewById<ImageView>(ViewIds.scanImage)
    val scanText = view.findViewById<TextView>(ViewIds.scanText)
    val linkText = view.findViewById<TextView>(ViewIds.linkText)

    companion object {

        fun create(context: Context, parent: ViewGroup): ToolCellViewHolder {
            // attachToRoot is false because the RecyclerView adds the view itself; attaching here
            // would break recycling.
            val view = LayoutInflater.from(context).inflate(R.layout.tool_cell_layout, parent, false)
            return ToolCellViewHolder(view)
        }
    }
}
