/*
 * Holds the views of one odometer row from trips_overview_odometer_holder_layout. The title, icon,
 * value and unit views are looked up once at construction and filled by OdometerItem.bind.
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

class OdometerHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val container: LinearLayout = view.findViewById(ViewIds.D_TRIP_INFO_CONTAINER)
    val titleView: TextView = view.findViewById(ViewIds.D_TRIP_INFO_TITLE)
    val icon: ImageView = view.findViewById(ViewIds.D_TRIP_INFO_ICON)
    val valueView: TextView = view.findViewById(ViewIds.D_ODOMETER_INFO_VALUE)
    val unitView: TextView = view.findViewById(ViewIds.D_ODOMETER_INFO_UNIT)

    companion object Factory {

        // Inflates without attaching to parent and leaves attachment to RecyclerView. Every id
        // looked up must exist in this layout, because the results are stored in non-null fields.
        fun create(context: Context, parent: ViewGroup): OdometerHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.trips_overview_odometer_holder_layout, parent, false)

            return OdometerHolder(view)
        }
    }
}
