/*
 * Holds the label view of one machine cell, looked up once by id when the holder is created.
 */
package unavailablemachines

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

/**
 * Viewholder for machines
 */
class MachineViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    private val rootLayout: RelativeLayout
    val machineLabel : TextView

    init {
        rootLayout = view.findViewById(ViewIds.machineCellRoot)
        // Both views must exist in the inflated cell layout, since the non-null fields take the
        // lookup results directly.
        machineLabel = view.findViewById(ViewIds.machineCellLabel)
    }

}
