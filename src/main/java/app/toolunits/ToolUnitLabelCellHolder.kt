/*
 * Holds the views of one label row in a RecyclerView. These are the four views ToolUnitCellHolder
 * requires, plus one text view, the serial number field of the label cell layout. Factory.create
 * inflates that layout against the parent without attaching it, leaving attachment to
 * RecyclerView.
 */
package app.toolunits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tortevio.vallevel.R

class ToolUnitLabelCellHolder(view: View) : ToolUnitCellHolder(view) {
    /**
     * Each findViewById runs once here, so the label layout must contain all five ids or
     * construction fails.
     */
    override val statusLayout: LinearLayout = view.findViewById(R.id.tool_unit_status_layout)
    override val titleView: TextView = view.findViewById(R.id.tool_unit_title)
    override val container: LinearLayout = view.findViewById(R.id.container)
    override val iconView: ImageView = view.findViewById(R.id.tool_unit_icon)
    val primaryText: TextView = view.findViewById(R.id.tool_unit_label_serial_number_text)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): ToolUnitLabelCellHolder {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.tool_unit_label_cell_layout, parent, false)
            return ToolUnitLabelCellHolder(view)
        }
    }


}
