/*
 * Holds the views of one details row, found once by ids from ViewIds so binding code can reach
 * them as fields. Each lookup is assigned to a non-null property, so a layout missing any of these
 * ids throws when the holder is constructed.
 */
package ui.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class DetailsViewHolder(view: View) : BaseViewHolder(view) {

    val rootLayout: LinearLayout = view.findViewById(ViewIds.rootLayout)
    val titleView: TextView = view.findViewById(ViewIds.titleView)
    val valueView: TextView = view.findViewById(ViewIds.valueView)
    val detailView: TextView = view.findViewById(ViewIds.detailView)
    val disclosureContainer: LinearLayout = view.findViewById(ViewIds.disclosureContainer)
    val disclosureIcon: ImageView = view.findViewById(ViewIds.disclosureIcon)
    val progressBar: ProgressBar = view.findViewById(ViewIds.progressBar)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): DetailsViewHolder {
            val inflater = LayoutInflater.from(context)

            // attachToRoot is false: parent only supplies layout params, and the RecyclerView
            // attaches the row itself.
            val rowLayout = inflater.inflate(R.layout.table_details_text_view_holder_layout, parent, false)

            return DetailsViewHolder(rowLayout)
        }
    }
}
