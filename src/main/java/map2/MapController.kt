/*
 * Contract for driving a map: camera moves, zoom, refresh, clearing, and placing
 * calibration-action markers.
 */
package map2

import app.fleet2.CalibrationAction

interface MapController {
    fun clear()
    fun reset()
    fun moveCamera(latitude: Double, longitude: Double, animate: Boolean)
    fun addMarker(latitude: Double, longitude: Double, type: CalibrationAction, locate: Boolean)
    fun setZoom(zoom: Double)
    fun refresh()
}
