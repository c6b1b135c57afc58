/*
 * Inflates the resolved embedded layout and wraps it in a list view holder. The holder looks up
 * its header, content and footer layouts and its status text once, at construction, so binding
 * code can reuse them. Use create when a fresh view is needed.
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

class ResolvedEmbeddedHolder(
    view: View
) : BaseViewHolder(view) {

    val headerLayout = view.findViewById<LinearLayout>(ViewIds.headerLayout)

    val contentLayout = view.findViewById<LinearLayout>(ViewIds.contentLayout)

    val footerLayout = view.findViewById<LinearLayout>(ViewIds.embeddedFooterLayout)
    val statusText = view.findViewById<TextView>(ViewIds.titleText)

    companion object {

        fun create(
            context: Context,
            parent: ViewGroup
        ): ResolvedEmbeddedHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.my_fleet_resolved_embedded_holder_layout, parent, false)
            return ResolvedEmbeddedHolder(view)
        }
    }
}
