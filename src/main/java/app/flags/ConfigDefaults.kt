/*
 * Applies fixed map settings: the traffic, building and indoor layers are off, and rotate, scroll
 * and zoom gestures are disabled, so the view changes only through the zoom buttons and the
 * my-location button.
 */
package app.flags

import com.google.android.gms.maps.GoogleMap

fun GoogleMap.applyDefaults() {
    isTrafficEnabled = false
    isBuildingsEnabled = false
    isIndoorEnabled = false
    uiSettings?.apply {
        isZoomControlsEnabled = true
        isCompassEnabled = false
        isMyLocationButtonEnabled = true
        isRotateGesturesEnabled = false
        isScrollGesturesEnabled = false
        isZoomGesturesEnabled = false
    }
}
