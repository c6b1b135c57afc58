/*
 * Caches the child views of one row inflated from the plain machine layout; an adapter calls
 * create for each new row and then binds data to these fields. Unlike the advanced holder, it has
 * no secondary text, and its labelView reads the detailText view.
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

class MachineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object MachineViewHolderFactory {

        fun create(context: Context, parent: ViewGroup): MachineViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.machine_layout,
                parent,
                false
            )
            return MachineViewHolder(view)
        }
    }

    /**
     * The layout must contain each of these ids, since all lookups happen in the constructor.
     */
    val container: RelativeLayout = view.findViewById(ViewIds.container)
    val iconView: ImageView = view.findViewById(ViewIds.icon)
    val badgeView: ImageView = view.findViewById(ViewIds.badge)
    val labelView: TextView = view.findViewById(ViewIds.detailText)
    val primaryText: TextView = view.findViewById(ViewIds.primaryText)
    val statusText: TextView = view.findViewById(ViewIds.statusText)
}
