/*
 * Holds the views of one table-details line header row. The factory inflates the row layout, and
 * the constructor looks up its container, title and divider views.
 */
package tabledetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R

class LineHeaderHolder(view: View) : BaseViewHolder(view) {

    private var container: LinearLayout
    var titleView: TextView
        private set
    var dividerView: View
        private set

    companion object {
        fun createHolder(context: Context, parent: ViewGroup): LineHeaderHolder {
          // attachToRoot is false because the RecyclerView attaches the row itself, and parent
          // only supplies the layout params.
          val itemView = LayoutInflater.from(context)
              .inflate(R.layout.table_details_line_header_holder_layout, parent, false)
      return LineHeaderHolder(itemView)
        }

    }

    init {
        container = view.findViewById(com.tortevio.unified.ViewIds.lineHeaderContainer)
        titleView = view.findViewById(com.tortevio.unified.ViewIds.lineHeaderTitle)
        dividerView = view.findViewById(com.tortevio.unified.ViewIds.lineHeaderDivider)
    }
}
