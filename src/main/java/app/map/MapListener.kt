/*
 * Callbacks through which MapController reports long presses, cluster taps and item selections.
 */
package app.map

import com.google.android.gms.maps.model.LatLng

interface MapListener {
    fun onMapClicked()
    fun onClusterPositionSelected(position: LatLng)
    fun onItemSelected(item: MapDrawableItem)
}
