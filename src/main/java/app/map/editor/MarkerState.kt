/*
 * Holds a marker's fixed coordinate plus a marker type that starts as null until set.
 */
package app.map.editor

import com.google.android.gms.maps.model.LatLng

class MarkerState(val coordinate: LatLng) {

    private var markerType: MarkerType? = null

    fun setMarkerType(markerType: MarkerType?) {
        this.markerType = markerType
    }
}
