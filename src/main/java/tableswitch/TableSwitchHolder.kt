/*
 * Inflates a list row layout and looks up its container, title, check box and subtitle views once,
 * so the item model can set them directly when binding.
 */
package tableswitch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TableSwitchHolder(view: View) : BaseViewHolder(view) {

    val container = view.findViewById<LinearLayout>(ViewIds.container)
    val title = view.findViewById<TextView>(ViewIds.title)
    val checkBox = view.findViewById<CheckBox>(ViewIds.checkBox)
    val subtitle = view.findViewById<TextView>(ViewIds.subtitle)

    companion object Factory {
        // Passes attachToRoot as false, so the parent only supplies layout params and the
        // RecyclerView attaches the row itself.
        fun inflate2(context: Context, parent: ViewGroup): TableSwitchHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.table_details_switch_holder_layout, parent, false)
            return TableSwitchHolder(view)
        }
    }
}
