/*
 * Holds the views of the standard trip card inflated from trip_layout through the companion's
 * createViewHolder. All lookups run once in the constructor and are stored in non-null properties,
 * so each id must exist in trip_layout or the holder fails when it is built. Most ids match those
 * in TripAdvancedViewHolder, but some are exposed under different property names, so a binder must
 * follow the id rather than the name.
 */
package trips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TripViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerLayout: LinearLayout = view.findViewById(ViewIds.list_module_item_layout)
    /**
     * The declared type must match the view in the layout; a different widget at this id makes
     * construction throw a ClassCastException.
     */
    val contentLayout: RelativeLayout = view.findViewById(ViewIds.layout_trip_card_content_layout)
    val startIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_start_icon)
    val endIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_end_icon)
    val statusIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_status_icon)
    val menuIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_menu_icon)
    /**
     * actionButton reads the same primary button id that the advanced holder calls primaryButton.
     */
    val actionButton: Button = view.findViewById(ViewIds.layout_trip_card_primary_button)
    /**
     * titleText reads layout_trip_card_duration_text, the id the advanced holder exposes as
     * durationText.
     */
    val titleText: TextView = view.findViewById(ViewIds.layout_trip_card_duration_text)
    val distanceText: TextView = view.findViewById(ViewIds.layout_trip_card_distance_text)
    val costText: TextView = view.findViewById(ViewIds.layout_trip_card_cost_text)
    val feeText: TextView = view.findViewById(ViewIds.layout_trip_card_fee_text)
    val noteText: TextView = view.findViewById(ViewIds.layout_trip_card_note_text)
    /**
     * This private lookup still runs at construction, so the id must exist even though callers
     * cannot reach the view.
     */
    private val mileageLayout: LinearLayout = view.findViewById(ViewIds.layout_trip_mileage_layout)
    val mileageText: TextView = view.findViewById(ViewIds.layout_trip_mileage_text)
    val mileageIcon: ImageView = view.findViewById(ViewIds.layout_trip_mileage_icon)
    val tollLayout: LinearLayout = view.findViewById(ViewIds.layout_trip_toll_layout)
    val tollText: TextView = view.findViewById(ViewIds.layout_trip_toll_text)
    val tollIcon: ImageView = view.findViewById(ViewIds.layout_trip_toll_icon)
    val parkingLayout: LinearLayout = view.findViewById(ViewIds.layout_trip_parking_layout)
    val parkingText: TextView = view.findViewById(ViewIds.layout_trip_parking_text)
    val parkingIcon: ImageView = view.findViewById(ViewIds.layout_trip_parking_icon)
    val extraDivider: View = view.findViewById(ViewIds.layout_trip_extra_divider)
    val subRowLayout: LinearLayout = view.findViewById(ViewIds.extra_sub_row_layout)
    val subRowText: TextView = view.findViewById(ViewIds.extra_sub_row_text)
    val subRowIcon: ImageView = view.findViewById(ViewIds.extra_sub_row_icon)

    companion object {
        // The view is inflated against the parent with attachToRoot false, leaving RecyclerView to
        // attach it.
        fun createViewHolder(context: Context, parent: ViewGroup): TripViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.trip_layout, parent, false)
            return TripViewHolder(itemView)
        }
    }
}
