/*
 * Builds and holds one intention row. The companion inflates the row layout, and the holder looks
 * up its clickable container, title text and selection icon once when it is constructed.
 */
package trip.intention.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class IntentionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val container = itemView.findViewById<LinearLayout>(ViewIds.intentionContainer)
    val titleView = itemView.findViewById<TextView>(ViewIds.intentionText)
    val iconView = itemView.findViewById<ImageView>(ViewIds.intentionSelectedIcon)

    companion object Creator {
        fun create(context: Context, parent: ViewGroup): IntentionViewHolder {
            // Passing the parent with attachToRoot false takes layout params from the parent,
            // while the RecyclerView attaches the view itself later.
            val view = LayoutInflater.from(context).inflate(R.layout.trip_intention_holder, parent, false)
            return IntentionViewHolder(view)
        }
    }
}
