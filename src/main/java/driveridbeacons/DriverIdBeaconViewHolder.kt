/*
 * Holds the views of one inflated beacon cell for a RecyclerView, so binding code can set its
 * text, progress, status, swipe and delete controls without searching the view tree again. Each
 * child view is looked up once, when the holder is built. The companion factory inflates the cell
 * layout and wraps it in a new holder. Every view field is public except the container.
 */
package driveridbeacons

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

class DriverIdBeaconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object Factory {
        /**
         * Inflates with the parent so the cell gets its layout params, but with attachToRoot
         * false, because the RecyclerView attaches the returned holder's view itself.
         */
        fun create(context: Context, parent: ViewGroup): DriverIdBeaconViewHolder {
            val view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.driver_id_beacon_cell_layout, parent, false)

            return DriverIdBeaconViewHolder(view)
        }
    }

    /**
     * These lookups run once per holder at construction, so the references are reused each time
     * the holder is recycled and rebound.
     */
    private val containerLayout: LinearLayout = view.findViewById(ViewIds.containerLayout)
    val majorValueText: TextView = view.findViewById(ViewIds.majorValueText)
    val majorLabelText: TextView = view.findViewById(ViewIds.majorLabelText)
    val minorValueText: TextView = view.findViewById(ViewIds.minorValueText)
    val minorLabelText: TextView = view.findViewById(ViewIds.minorLabelText)
    val detailsLayout: LinearLayout = view.findViewById(ViewIds.detailsLayout)
    val deviceNameText: TextView = view.findViewById(ViewIds.deviceNameText)
    val dateText: TextView = view.findViewById(ViewIds.dateText)
    val progressBar: ProgressBar = view.findViewById(ViewIds.progressBar)
    val statusIcon: ImageView = view.findViewById(ViewIds.statusIcon)
    val deleteButton: Button = view.findViewById(ViewIds.deleteButton)
    val swipeLayout: SwipeRevealLayout = view.findViewById(ViewIds.swipeLayout)
    val copyAllLayout: RelativeLayout = view.findViewById(ViewIds.copyAllLayout)
}
