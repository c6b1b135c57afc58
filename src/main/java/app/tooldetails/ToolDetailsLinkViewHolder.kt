/*
 * Wraps the tool details link row layout and looks up its child views once, when the holder is
 * built, so ToolDetailsLinkItem can set them directly.
 */
package app.tooldetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ToolDetailsLinkViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Because these types are non-null, a layout that lacks any of these ids throws at
     * construction.
     */
    val rootLayout: LinearLayout = view.findViewById(ViewIds.rootLayout)
    val titleText: TextView = view.findViewById(ViewIds.titleText)
    val iconImage: ImageView = view.findViewById(ViewIds.iconImage)
    val actionContainer: RelativeLayout = view.findViewById(ViewIds.actionContainer)

    companion object {

        fun createHolder(context: Context, parent: ViewGroup): ToolDetailsLinkViewHolder {
            // attachToRoot is false: parent supplies the layout params, while RecyclerView
            // attaches the view itself.
            val currentView = LayoutInflater.from(context).inflate(R.layout.tool_details_link_holder_layout, parent, false)
            return ToolDetailsLinkViewHolder(currentView)
        }
    }

    private val arrowImage = view.findViewById<ImageView>(ViewIds.arrowImage)
}
