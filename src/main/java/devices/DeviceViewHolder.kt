/*
 * Wraps one inflated device cell and looks up each of its child views once, at construction, so
 * the adapter can fill them on every bind without searching the view tree again.
 */
package devices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

/**
 * Child views are found through ViewIds, while the layout comes from R, so both must describe the
 * same cell; a missing id makes the non-null lookup fail when the holder is built.
 */
class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var rootLayout: RelativeLayout = itemView.findViewById(ViewIds.deviceCellRoot)
    var detailsLayout: LinearLayout = itemView.findViewById(ViewIds.deviceMachineLayout)
    var titleView: TextView = itemView.findViewById(ViewIds.deviceMachineTitle)
    var subtitleView: TextView = itemView.findViewById(ViewIds.deviceMachineName)

    private var statusLayout: LinearLayout = itemView.findViewById(ViewIds.deviceStatusLayout)
    var valueView: TextView = itemView.findViewById(ViewIds.deviceType)
    var labelView: TextView = itemView.findViewById(ViewIds.deviceSerial)
    var dateLabelView: TextView = itemView.findViewById(ViewIds.deviceLastCommunicationLabel)
    var dateView: TextView = itemView.findViewById(ViewIds.deviceLastCommunication)

    var statusIcon: ImageView = itemView.findViewById(ViewIds.deviceStatusIcon)
    var progressBar: ProgressBar = itemView.findViewById(ViewIds.deviceProgress)

    companion object Factory {

        // Inflates against the parent so its layout params apply, but passes false because
        // RecyclerView attaches the item view itself.
        fun create(context: Context, parent: ViewGroup): DeviceViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.device_cell, parent, false)
            return DeviceViewHolder(view)
        }
    }
}
