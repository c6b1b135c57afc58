/*
 * Looks up each view of a quick action cell once by id, so QuickActionAdapter can set the title,
 * icon, badge, background and divider directly on each bind.
 */
package menu

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

class QuickActionViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    val itemLayout = view.findViewById<RelativeLayout>(ViewIds.itemLayout)
    val titleText = view.findViewById<TextView>(ViewIds.titleText)
    /**
     * The adapter shows either this icon or badgeLayout, never both. The icon's drawable also gets
     * the badge tint.
     */
    val iconView = view.findViewById<ImageView>(ViewIds.iconView)
    val badgeLayout = view.findViewById<LinearLayout>(ViewIds.badgeLayout)
    val badgeText = view.findViewById<TextView>(ViewIds.badgeText)
    val backgroundLayout = view.findViewById<RelativeLayout>(ViewIds.backgroundLayout)
    val dividerView = view.findViewById<View>(ViewIds.dividerView)
}
