/*
 * Callback contract through which a map marker editor reports selection, changes to its point
 * list, geofence info updates, point removals, single-point additions and clearing.
 */
package app.map.editor

import app.geofence.model.GeoPoint
import app.geofence.model.Geofence

interface MarkerEventListener {

    fun onMarkerSelected(editor: MapMarkerEditor)

    fun onMarkersChanged(editor: MapMarkerEditor, markers: List<GeoPoint>)

    fun onMarkerInfoUpdated(marker: MapMarkerEditor, geofence: Geofence)

    fun onMarkersRemoved(marker: MapMarkerEditor, markers: List<GeoPoint>)

    fun onMarkerItemAdded(marker: MapMarkerEditor, posRandom: GeoPoint)

    fun onMarkerCleared(editor: MapMarkerEditor)
}
