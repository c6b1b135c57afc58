/*
 * Inflates the resolved separate layout and wraps it in a list view holder. The holder finds its
 * header and content layouts and its status text once, at construction. Unlike the embedded
 * holder, it looks up no footer.
 */
package app.todoslist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class SeparateHolder(view: View) : BaseViewHolder(view) {

    val headerLayout = view.findViewById<LinearLayout>(ViewIds.headerLayout)

    val contentLayout = view.findViewById<LinearLayout>(ViewIds.contentLayout)
    val statusText = view.findViewById<TextView>(ViewIds.titleText)

    companion object {

        fun create(
            context: Context,
            parent: ViewGroup
        ): SeparateHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.my_fleet_resolved_separate_holder_layout, parent, false)
            return SeparateHolder(view)
        }
    }
}
