/*
 * Row holder for one location cell, inflated from the location_cell layout. Its cell, name and
 * address views are looked up once when the holder is built. The adapter then only sets text and
 * click handlers on each bind.
 */
package app.location2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class LocationViewHolder(view: View): RecyclerView.ViewHolder(view) {
    var cellLayout: RelativeLayout = view.findViewById(ViewIds.cellLayout)
    var nameText: TextView = view.findViewById(ViewIds.nameText)
    var addressText: TextView = view.findViewById(ViewIds.addressText)

    companion object {
        fun create(context: Context, parent: ViewGroup): LocationViewHolder {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.location_cell, parent, false)
            return LocationViewHolder(itemView)
        }
    }
}
