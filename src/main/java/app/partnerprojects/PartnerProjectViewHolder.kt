/*
 * Holds the views of one partner project row, looked up once by id so binding code can set them
 * directly. The companion create inflates the row layout into the parent and wraps it in a new
 * holder.
 */
package app.partnerprojects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class PartnerProjectViewHolder(view: View) : BaseViewHolder(view) {

    val container: LinearLayout = view.findViewById(ViewIds.lorveNorContainer)
    val titleView: TextView = view.findViewById(ViewIds.lorveNorTitle)
    val subtitleView: TextView = view.findViewById(ViewIds.lorveNorSubtitle)
    val labelsView: TextView = view.findViewById(ViewIds.lorveNorLabels)
    val statusIcon: ImageView = view.findViewById(ViewIds.lorveNorStatusIcon)

    companion object Companion {
        fun create(context: Context, parent: ViewGroup): PartnerProjectViewHolder {
            // Passing false leaves attaching to the caller, while passing parent still lets the
            // root's layout params be resolved against it.
            val view = LayoutInflater.from(context).inflate(R.layout.trip_partner_project_holder, parent, false)
            return PartnerProjectViewHolder(view)
        }
    }

}
