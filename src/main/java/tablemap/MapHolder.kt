/*
 * Holds the views of one map list row: a container, a card, a Google MapView and a frame laid over
 * the map to catch touches. create inflates the row layout against the parent without attaching
 * it, as RecyclerView requires, and wraps the result in a holder.
 */
package tablemap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.google.android.gms.maps.MapView

class MapHolder(view: View) : BaseViewHolder(view){

    private val container = view.findViewById<RelativeLayout>(ViewIds.widgetContainer)
    val cardView = view.findViewById<CardView>(ViewIds.mapCard)
    val mapView = view.findViewById<MapView>(ViewIds.mapView)
    val touchOverlay = view.findViewById<FrameLayout>(ViewIds.layoutMapTouch)

    companion object{
        fun create(context: Context, parent: ViewGroup): MapHolder {
            return LayoutInflater.from(context).inflate(
                R.layout.table_details_map_holder_layout,
                parent,
                false
            ).let{
                MapHolder(it)
            }
        }
    }
}
