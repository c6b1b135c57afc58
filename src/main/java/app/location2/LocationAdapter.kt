/*
 * Shows Geofence locations as LocationViewHolder rows and reports taps to an optional
 * LocationClickListener. setLocations swaps in the backing list. Each bind writes the geofence's
 * name and its intention text into the row.
 */
package app.location2

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.geofence.model.Geofence
import app.ui.ListDividerDecoration

class LocationAdapter(context: Context, private val listener: LocationClickListener?):
        RecyclerView.Adapter<LocationViewHolder>() {
    private var context: Context = context
    private var locations = emptyList<Geofence>()
    private var recyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val location = locations[position]
        // The click closure captures this bind's geofence, so a recycled row reports the item it
        // was last bound to.
        holder.cellLayout.setOnClickListener {
            listener?.onLocationClick(location)
        }
        holder.nameText.text = location.name
        // The address line is filled from the geofence's intention field.
        holder.addressText.text = location.intention
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        return LocationViewHolder.create(context, parent)
    }

    override fun getItemCount(): Int {
        return locations.size
    }

    /**
     * Ids equal positions, so they identify slots rather than geofences.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A divider decoration is added on every attach.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    fun setLocations(locations: List<Geofence>){
        this.locations = locations
    }
}
