/*
 * Holds the views of one row in a RecyclerView list of rental machines. The create factory
 * inflates the row layout, and the constructor looks up every child view once. Code that binds a
 * row can then set text, icons and visibility through these properties without searching the view
 * tree again.
 */
package app.rental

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

class RentalMachineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(context: Context, parent: ViewGroup): RentalMachineViewHolder {
            val inflater = LayoutInflater.from(context)
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            // The parent is still passed so the root's layout parameters are resolved against it.
            return RentalMachineViewHolder(inflater.inflate(R.layout.rental_machine_cell, parent, false))
        }
    }

    /**
     * Each lookup runs once, at construction. If the inflated layout lacks one of these ids, the
     * null result fails Kotlin's non-null check on the property, and the holder cannot be created.
     */
    val rootLayout: RelativeLayout = itemView.findViewById(ViewIds.rootLayout)
    val nameText: TextView = itemView.findViewById(ViewIds.nameText)
    val typeText: TextView = itemView.findViewById(ViewIds.typeText)
    val titleText: TextView = itemView.findViewById(ViewIds.titleText)
    val dateText: TextView = itemView.findViewById(ViewIds.dateText)
    val subtitleText: TextView = itemView.findViewById(ViewIds.subtitleText)
    val detailsLayout: LinearLayout = itemView.findViewById(ViewIds.detailsLayout)
    val costText: TextView = itemView.findViewById(ViewIds.costText)
    val valueText: TextView = itemView.findViewById(ViewIds.valueText)
    val iconView: ImageView = itemView.findViewById(ViewIds.iconView)
    val statusText: TextView = itemView.findViewById(ViewIds.statusText)
    val statusIcon: ImageView = itemView.findViewById(ViewIds.statusIcon)
    val badgeText: TextView = itemView.findViewById(ViewIds.badgeText)
    val badgeIcon: ImageView = itemView.findViewById(ViewIds.badgeIcon)
}
