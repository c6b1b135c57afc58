package mo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

/**
 * A month or day header row of the trips list (trips.TripsAdapter): its title, distance and count
 * badge, the collapse icon (the row toggles its group) and the tick area (it selects the group).
 */
class TripHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerLayout: View = view.findViewById(ViewIds.headerLayout)
    val checkArea: View = view.findViewById(ViewIds.checkArea)
    val titleText: TextView = view.findViewById(ViewIds.titleText)
    val distanceText: TextView = view.findViewById(ViewIds.distanceText)
    val collapseIcon: ImageView = view.findViewById(ViewIds.collapseIcon)
    val tickIcon: ImageView = view.findViewById(ViewIds.tickIcon)
    val countBadge: View = view.findViewById(ViewIds.countBadge)
    val countText: TextView = view.findViewById(ViewIds.countText)

    companion object {
        fun create(context: Context, parent: ViewGroup, layoutId: Int): TripHeaderViewHolder =
            TripHeaderViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }
}
