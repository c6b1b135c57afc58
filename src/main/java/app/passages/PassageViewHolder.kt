/*
 * Holds the views of one passage row, found by id once when the holder is created. The adapter
 * fills and wires them again on every bind, because holders are recycled.
 */
package app.passages

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.uicontrols.TouchableMotionLayout

class PassageViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

    private val container = view.findViewById<LinearLayout>(ViewIds.container)
    val titleView = view.findViewById<TextView>(ViewIds.titleText)
    val subtitleView = view.findViewById<TextView>(ViewIds.subtitleText)
    val dateView = view.findViewById<TextView>(ViewIds.dateText)
    val timeView = view.findViewById<TextView>(ViewIds.timeText)
    val progressBar = view.findViewById<ProgressBar>(ViewIds.progressBar)
    val iconView = view.findViewById<ImageView>(ViewIds.iconImage)
    val deleteButton = view.findViewById<Button>(ViewIds.deleteButton)
    val badgeView = view.findViewById<ImageView>(ViewIds.badgeImage)
    /**
     * Swipe container that reveals deleteButton. The adapter collapses it on every bind, and
     * collapses it again when the list starts dragging if the row was recorded as selected.
     */
    val swipeLayout = view.findViewById<TouchableMotionLayout>(ViewIds.swipeLayout)
}
