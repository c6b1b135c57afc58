/*
 * Inflates the table details header row and exposes its title view.
 */
package tabledetails3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import app.list.items.BaseViewHolder

class TableDetailsHeaderHolder(view: View) : BaseViewHolder(view) {
    
    /**
     * findViewById gives null for a missing id, so construction throws if the layout lacks either
     * view.
     */
    private val container: LinearLayout = view.findViewById(ViewIds.tableDetailsHeaderContainer)

    val titleView: TextView = view.findViewById(ViewIds.tableDetailsHeaderTitleView)

    companion object {

        fun create(context: Context, parent: ViewGroup): TableDetailsHeaderHolder {
            // Passing false leaves attaching to the caller while parent still supplies layout
            // parameters.
            val view = LayoutInflater.from(context)
                .inflate(R.layout.table_details_header_holder_layout, parent, false)
            return TableDetailsHeaderHolder(view)
        }

    }

}
