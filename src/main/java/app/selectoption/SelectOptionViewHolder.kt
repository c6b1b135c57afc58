/*
 * Holds the views of one select_option_item_layout row, looked up once so SelectOptionAdapter can
 * rebind them when the row is reused. swipeRevealLayout is the container handed to
 * ViewBinderHelper. swipeableContentLayout and swipeableActionButton receive the select and action
 * click listeners.
 */
package app.selectoption

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.chauthai.swipereveallayout.SwipeRevealLayout

/**
 * findViewById runs while the holder is built, so a missing id makes one of these non-null
 * properties throw at construction.
 */
class SelectOptionViewHolder(val view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

    private val parentLayout: LinearLayout = view.findViewById(R.id.parentLayout)
    val swipeRevealLayout: SwipeRevealLayout = view.findViewById(R.id.swipeRevealLayout)
    val swipeableContentLayout: RelativeLayout = view.findViewById(R.id.swipeableContentLayout)
    val swipeableActionButton: Button = view.findViewById(R.id.swipeableActionButton)
    val titleTextView: TextView = view.findViewById(R.id.titleTextView)
    val subtitleTextView: TextView = view.findViewById(R.id.subtitleTextView)
    val tickImageView: ImageView = view.findViewById(R.id.tickImageView)
    val iconImageView: ImageView = view.findViewById(R.id.iconImageView)
}
