/*
 * Holds the view for a plain separator row, built the same way as the line separator but from a
 * different layout. create inflates without attaching to the parent, because RecyclerView attaches
 * rows itself. The layout must contain a LinearLayout with id ViewIds.sb.
 */
package app.separator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class SeparatorHolder(itemView: View) : BaseViewHolder(itemView) {
    val container: LinearLayout = itemView.findViewById(ViewIds.sb)

    companion object {
        fun create(context: Context, parent: ViewGroup): SeparatorHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.table_details_separator_holder_layout, parent, false)
            return SeparatorHolder(view)
        }
    }
}
