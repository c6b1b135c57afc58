/*
 * Holds the title and count views of one inflated mass edit header cell. The factory inflates the
 * layout without attaching it to the parent and leaves attachment to RecyclerView. The constructor
 * resolves each view once by id.
 */
package app.trips.massedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TripsMassEditHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val rootLayout: RelativeLayout = view.findViewById(ViewIds.rootLayout)

    val titleText: TextView = view.findViewById(ViewIds.titleText)
    val countText: TextView = view.findViewById(ViewIds.countText)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): TripsMassEditHeaderHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.trips_mass_edit_header_cell, parent, false)
            return TripsMassEditHeaderHolder(view)
        }
    }
}
