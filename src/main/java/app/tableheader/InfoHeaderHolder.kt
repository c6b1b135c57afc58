/*
 * Holds the views of one table header row: a layout, a title, a subtitle and an arrow image.
 * create inflates the row without attaching it to the parent, and the RecyclerView attaches it
 * later. init looks up each view once, so binding does not repeat findViewById.
 */
package app.tableheader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

import app.list.items.BaseViewHolder

class InfoHeaderHolder(view: View) : BaseViewHolder(view) {
    val layout: LinearLayout
    val title: TextView
    val subtitle: TextView
    val arrow: ImageView

    companion object {
        fun create(context: Context, parent: ViewGroup): InfoHeaderHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.table_details_info_header_holder_layout, parent, false)
            return InfoHeaderHolder(view)
        }
    }

    init {
        // Each cast fails if the id is missing from the layout or its view has a different type.
        layout = view.findViewById<View>(ViewIds.infoHeaderLayout) as LinearLayout
        title = view.findViewById<View>(ViewIds.infoHeaderTitle) as TextView
        subtitle = view.findViewById<View>(ViewIds.infoHeaderSubtitle) as TextView
        arrow = view.findViewById<View>(ViewIds.infoHeaderArrow) as ImageView
    }
}
