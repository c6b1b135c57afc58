/*
 * Holds one machine row's view and looks up its child views once, at construction, so
 * MachineAdapter can rebind them without searching again. create inflates the row layout.
 */
package app.machines.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class MachineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val detailsLayout: LinearLayout = view.findViewById(ViewIds.machine_details)
    val iconView: ImageView = view.findViewById(ViewIds.machine_icon)
    val titleView: TextView = view.findViewById(ViewIds.machine_title)
    val dateView: TextView = view.findViewById(ViewIds.machine_date)
    val leftColumn: LinearLayout = view.findViewById(ViewIds.sensor_names)
    val rightColumn: LinearLayout = view.findViewById(ViewIds.sensor_values)
    val alertButton: ImageButton = view.findViewById(ViewIds.alert_button)

    companion object {

        fun create(context: Context, parent: ViewGroup): MachineViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself. parent is still
            // passed so the layout's own layout parameters apply.
            val view = LayoutInflater.from(context).inflate(R.layout.temperature_machine_holder, parent, false)
            val viewHolder = MachineViewHolder(view)
            return viewHolder
        }
    }
}
