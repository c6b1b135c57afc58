/*
 * Holds the child views of one row inflated from the advanced machine layout, so a RecyclerView
 * adapter can create rows through the companion factory and fill them without repeated lookups.
 * Each view is looked up once, when the holder is built.
 */
package app.machines.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class MachineAdvancedViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object MachineAdvancedViewHolderFactory {

        fun create(context: Context, parent: ViewGroup): MachineAdvancedViewHolder {
            // Passing parent with attachToRoot false lets the parent supply layout params, while
            // RecyclerView attaches the row itself.
            val view = LayoutInflater.from(context).inflate(
                R.layout.machine_advanced_layout,
                parent,
                false
            )
            return MachineAdvancedViewHolder(view)
        }
    }

    val container: RelativeLayout = view.findViewById(ViewIds.container)
    val iconView: ImageView = view.findViewById(ViewIds.icon)
    val badgeView: ImageView = view.findViewById(ViewIds.badge)
    val labelView: TextView = view.findViewById(ViewIds.label)
    val primaryText: TextView = view.findViewById(ViewIds.primaryText)
    val secondaryText: TextView = view.findViewById(ViewIds.detailText)
    val statusText: TextView = view.findViewById(ViewIds.statusText)
}
