/*
 * Base RecyclerView holder declaring the container, status layout, title and icon views every tool
 * unit cell subclass must supply, so binding code can treat all cells alike.
 */
package app.toolunits

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

abstract class ToolUnitCellHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract val container: LinearLayout
    abstract val statusLayout: LinearLayout
    abstract val titleView: TextView
    abstract val iconView: ImageView
}
