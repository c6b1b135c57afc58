/*
 * Holds the views of one trips info row from trips_overview_info_holder_layout. These are a title,
 * an icon, a value, a subtitle, and an extra section with its own container, icon and text. All
 * are looked up once at construction for TripsInfoItem to fill.
 */
package app.overview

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

class TripsInfoHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val container: LinearLayout = view.findViewById(ViewIds.D_TRIP_INFO_CONTAINER)
    val titleView: TextView = view.findViewById(ViewIds.D_TRIP_INFO_TITLE)
    val iconView: ImageView = view.findViewById(ViewIds.D_TRIP_INFO_ICON)
    val valueView: TextView = view.findViewById(ViewIds.D_TRIP_INFO_VALUE)
    val subtitleView: TextView = view.findViewById(ViewIds.D_TRIP_INFO_SUBTITLE)
    val extraContainer: LinearLayout = view.findViewById(ViewIds.D_TRIP_INFO_EXTRA_CONTAINER)
    val extraIcon: ImageView = view.findViewById(ViewIds.D_TRIP_INFO_EXTRA_ICON)
    val extraText: TextView = view.findViewById(ViewIds.D_TRIP_INFO_EXTRA_TEXT)

    companion object Factory {

        // Inflates with attachToRoot false so that RecyclerView can attach the row; parent only
        // gives the layout params.
        fun create(context: Context, parent: ViewGroup): TripsInfoHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.trips_overview_info_holder_layout, parent, false)

            return TripsInfoHolder(view)
        }
    }
}
