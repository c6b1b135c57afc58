/*
 * Holds the views of one rental-trip card in a RecyclerView. Each view is looked up once by its
 * ViewIds id when the holder is built, so binding code reads these fields instead of searching the
 * view tree again. createViewHolder inflates the rental trip layout and wraps it in a holder.
 * Every id must exist in the layout: a missing view makes findViewById return null, and assigning
 * that to these non-null Kotlin fields fails while the holder is being constructed.
 */
package trips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class RentalTripViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val headerLayout: LinearLayout = view.findViewById(ViewIds.list_module_item_layout)
    val detailsLayout: LinearLayout = view.findViewById(ViewIds.list_item_details_layout)
    val startIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_menu_icon)
    val actionButton: Button = view.findViewById(ViewIds.layout_trip_card_primary_button)
    val titleText: TextView = view.findViewById(ViewIds.list_item_rental_title_text)
    val statusIcon: ImageView = view.findViewById(ViewIds.list_item_rental_status_icon)
    val dateText: TextView = view.findViewById(ViewIds.trip_summary_text)
    val distanceText: TextView = view.findViewById(ViewIds.list_item_rental_distance_text)
    val costText: TextView = view.findViewById(ViewIds.layout_trip_card_note_text)
    val feeText: TextView = view.findViewById(ViewIds.layout_trip_mileage_text)
    val photoIcon: ImageView = view.findViewById(ViewIds.layout_trip_mileage_icon)
    val divider: View = view.findViewById(ViewIds.layout_trip_extra_divider)
    val rowLayout: LinearLayout = view.findViewById(ViewIds.extra_row_layout)

    companion object {
        // Inflates with attachToRoot false, so the parent only supplies layout parameters and the
        // RecyclerView adds the row itself. A row already attached here would have a parent when
        // the RecyclerView tries to add it.
        fun createViewHolder(context: Context, parent: ViewGroup): RentalTripViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.rental_trip_layout, parent, false)
            return RentalTripViewHolder(itemView)
        }
    }
}
