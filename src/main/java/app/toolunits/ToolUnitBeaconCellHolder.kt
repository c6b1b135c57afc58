/*
 * Holds the views of one beacon row in a RecyclerView. These are the title, icon, status and
 * container views that ToolUnitCellHolder requires, plus two text views, the major and minor hex
 * text fields of the beacon layout. Factory.create inflates that layout against the parent without
 * attaching it.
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

class ToolUnitBeaconCellHolder(view: View) : ToolUnitCellHolder(view) {
    /**
     * Each view is looked up once at construction, so the layout must contain every id, or the
     * non-null assignment fails when the holder is built.
     */
    override val statusLayout: LinearLayout = view.findViewById(R.id.tool_unit_status_layout)
    override val titleView: TextView = view.findViewById(R.id.tool_unit_title)
    override val container: LinearLayout = view.findViewById(R.id.container)
    override val iconView: ImageView = view.findViewById(R.id.tool_unit_icon)

    val primaryText : TextView = view.findViewById(R.id.tool_unit_beacon_major_hex_text)
    val secondaryText : TextView = view.findViewById(R.id.tool_unit_beacon_minor_hex_text)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): ToolUnitBeaconCellHolder {
            val inflater = LayoutInflater.from(context)
            // attachToRoot is false because RecyclerView attaches holder views itself; passing the
            // parent still applies its layout params.
            val view = inflater.inflate(R.layout.tool_unit_beacon_cell_layout, parent, false)
            return ToolUnitBeaconCellHolder(view)
        }
    }
}
