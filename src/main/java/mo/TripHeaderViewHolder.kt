package mo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

/**
 * A month or group header of a trips list: title, distance, trip count badge, collapse and tick
 * icons. The root and sub headers use the same views in two layouts.
 */
class TripHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerLayout: LinearLayout = view.findViewById(ViewIds.headerLayout)
    val checkArea: LinearLayout = view.findViewById(ViewIds.checkArea)
    val titleText: TextView = view.findViewById(ViewIds.titleText)
    val distanceText: TextView = view.findViewById(ViewIds.distanceText)
    val collapseIcon: ImageView = view.findViewById(ViewIds.collapseIcon)
    val tickIcon: ImageView = view.findViewById(ViewIds.tickIcon)
    val countBadge: LinearLayout = view.findViewById(ViewIds.countBadge)
    val countText: TextView = view.findViewById(ViewIds.countText)

    companion object {
        fun create(context: Context, parent: ViewGroup, layout: Int): TripHeaderViewHolder =
            TripHeaderViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }
}
