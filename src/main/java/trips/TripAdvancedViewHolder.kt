/*
 * Holds references to the views of the full trip card inflated from trip_advanced_layout, which is
 * built only through the companion's createViewHolder. Every lookup happens once in the
 * constructor and is stored in a non-null property, so each id must be present in the layout or
 * construction fails. Many ids are the same layout_trip_card_* and extra row ids that
 * TripViewHolder reads, so a change to one of them affects both layouts. Beyond the basic card,
 * this holder also exposes a title, a details area, three action buttons, a progress bar, a photo
 * icon and a swipe-to-reveal container.
 */
package trips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.chauthai.swipereveallayout.SwipeRevealLayout

class TripAdvancedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This private lookup, like the one for mileageLayout, still runs at construction, so its id
     * must exist in the layout even though callers cannot reach the view.
     */
    private val cardLayout: LinearLayout = view.findViewById(ViewIds.list_module_item_layout)
    val detailsLayout: LinearLayout = view.findViewById(ViewIds.list_item_details_layout)
    val topDivider: View = view.findViewById(ViewIds.layout_trip_card_divider_top)
    val bottomDivider: View = view.findViewById(ViewIds.layout_trip_card_divider_bottom)
    /**
     * The title has its own id here, separate from the duration text that TripViewHolder exposes
     * as its title.
     */
    val titleText: TextView = view.findViewById(ViewIds.layout_trip_card_title)
    val startIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_start_icon)
    val endIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_end_icon)
    val statusIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_status_icon)
    val menuIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_menu_icon)
    val primaryButton: Button = view.findViewById(ViewIds.layout_trip_card_primary_button)
    val durationText: TextView = view.findViewById(ViewIds.layout_trip_card_duration_text)
    val distanceText: TextView = view.findViewById(ViewIds.layout_trip_card_distance_text)
    val costText: TextView = view.findViewById(ViewIds.layout_trip_card_cost_text)
    val feeText: TextView = view.findViewById(ViewIds.layout_trip_card_fee_text)
    val photoIcon: ImageView = view.findViewById(ViewIds.layout_trip_card_photo_icon)
    /**
     * The progress bar uses a trip_card_status id rather than the layout_trip_card prefix, so it
     * must be kept in step with the layout under that name.
     */
    val progressBar: ProgressBar = view.findViewById(ViewIds.trip_card_status_progress_bar)
    val noteText: TextView = view.findViewById(ViewIds.layout_trip_card_note_text)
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
    /**
     * Only this holder looks up extra_row_layout; the sub-row views below are shared with
     * TripViewHolder.
     */
    val rowLayout: LinearLayout = view.findViewById(ViewIds.extra_row_layout)
    val subRowLayout: LinearLayout = view.findViewById(ViewIds.extra_sub_row_layout)
    val subRowText: TextView = view.findViewById(ViewIds.extra_sub_row_text)
    val subRowIcon: ImageView = view.findViewById(ViewIds.extra_sub_row_icon)
    val firstButton: Button = view.findViewById(ViewIds.layout_trip_card_first_button)
    val secondButton: Button = view.findViewById(ViewIds.layout_trip_card_second_button)
    val thirdButton: Button = view.findViewById(ViewIds.layout_trip_card_third_button)
    /**
     * The SwipeRevealLayout from the swipereveallayout library wraps the card and lets a swipe
     * reveal a second view behind it.
     */
    val swipeLayout: SwipeRevealLayout = view.findViewById(ViewIds.swipe_layout)

    companion object {
        // The parent supplies layout params while attachToRoot stays false, because RecyclerView
        // adds item views itself and rejects a holder whose view is already attached.
        fun createViewHolder(context: Context, parent: ViewGroup): TripAdvancedViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.trip_advanced_layout, parent, false)
            return TripAdvancedViewHolder(itemView)
        }
    }
}
