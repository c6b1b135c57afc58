/*
 * Holds the title and container of a section header in the tools list.
 */
package app.tools2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ToolHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * ToolsAdapter replaces this container's layout params to give the first header a smaller
     * height than the second.
     */
    val container = view.findViewById<RelativeLayout>(ViewIds.rootLayout)
    val titleText = view.findViewById<TextView>(ViewIds.headerTitle)

    companion object {

        fun create(context: Context, parent: ViewGroup): ToolHeaderViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.tool_header_layout, parent, false)
            return ToolHeaderViewHolder(view)
        }
    }
}
