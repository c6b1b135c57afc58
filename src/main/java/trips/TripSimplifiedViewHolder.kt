/*
 * Holds the two views of the compact trip row, the root item layout and a single summary text,
 * inflated from trip_simplified_layout through the companion's createViewHolder.
 */
package trips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TripSimplifiedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootLayout: LinearLayout = view.findViewById(ViewIds.list_module_item_layout)
    val summaryText: TextView = view.findViewById(ViewIds.trip_summary_text)

    companion object {
        // Inflation follows the same pattern as the other trip holders: the parent supplies layout
        // params and RecyclerView attaches the view itself.
        fun createViewHolder(context: Context, parent: ViewGroup): TripSimplifiedViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.trip_simplified_layout, parent, false)
            return TripSimplifiedViewHolder(itemView)
        }
    }
}
