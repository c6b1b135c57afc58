/*
 * Holds the views of one organisation row, each looked up once per holder so that binding does not
 * search the view tree again. create inflates organizations_cell_layout with attachToRoot false,
 * which leaves RecyclerView to add the view to the list itself. The adapter's onCreateViewHolder
 * calls it.
 */
package organizations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class OrganizationCellViewHolder(view : View) : RecyclerView.ViewHolder(view) {
    /**
     * findViewById returns null when the layout lacks an id, and these properties have platform
     * types, so a missing view only fails when it is first used.
     */
    val contentLayout = itemView.findViewById<LinearLayout>(ViewIds.contentLayout)
    val rowLayout = itemView.findViewById<RelativeLayout>(ViewIds.rowLayout)
    val titleView = itemView.findViewById<TextView>(ViewIds.titleView)
    val logoView = itemView.findViewById<ImageView>(ViewIds.logoView)
    val expandIcon = itemView.findViewById<ImageView>(ViewIds.expandIcon)
    val selectionIndicator = itemView.findViewById<View>(ViewIds.selectionIndicator)
    val checkmark = itemView.findViewById<View>(ViewIds.checkmark)

    companion object CellFactory {
        fun create(context: Context, parent: ViewGroup): OrganizationCellViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.organizations_cell_layout, parent, false)
            return OrganizationCellViewHolder(view)
        }
    }
}
