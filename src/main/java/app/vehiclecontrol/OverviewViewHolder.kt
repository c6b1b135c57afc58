/*
 * Holds the views of one overview row. Each view is looked up by id once, when the holder is
 * created, so every later bind reuses the same references instead of searching again.
 */
package app.vehiclecontrol

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

class OverviewViewHolder(
    itemView: View,
    private val context: Context
) : RecyclerView.ViewHolder(itemView) {
    val container: RelativeLayout = itemView.findViewById(ViewIds.overviewItemContainer)
    val titleView: TextView = itemView.findViewById(ViewIds.overviewItemTitle)
    val iconView: ImageView = itemView.findViewById(ViewIds.overviewItemIcon)
    /**
     * The adapter shows this only when the item has a warning icon.
     */
    val badgeView: ImageView = itemView.findViewById(ViewIds.overviewItemBadge)
    val subtitleView: TextView = itemView.findViewById(ViewIds.overviewItemSubtitle)
}
