/*
 * Inflates the table details info row without attaching it to the parent, and exposes its
 * container, title and value views for the item that binds them.
 */
package app.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TableDetailsInfoHolder(view: View) : BaseViewHolder(view) {
    companion object Factory {
        /**
         * Passes the parent with attachToRoot false, so the RecyclerView adds the row itself and
         * the parent's layout params still apply.
         */
        fun create(context: Context, parent: ViewGroup): TableDetailsInfoHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.table_details_info_holder_layout,
                parent,
                false
            )
            return TableDetailsInfoHolder(view)
        }
    }

    val containerLayout: RelativeLayout = view.findViewById(
        ViewIds.containerLayout)
    val titleView: TextView = view.findViewById(ViewIds.titleText)
    val valueView: TextView = view.findViewById(ViewIds.valueText)
    private val detailsContainer: LinearLayout = view.findViewById(
        ViewIds.detailsContainer
    )
}
