/*
 * Converts between a geofence GeoPoint and a Maps LatLng in both directions, and a point missing
 * either coordinate maps to null.
 */
package app.mapping

import app.geofence.model.GeoPoint
import com.google.android.gms.maps.model.LatLng

fun GeoPoint.toLatLng(): LatLng? {
    return if (latitude != null && longitude != null) {
        LatLng(latitude!!, longitude!!)
    } else {
        null
    }
}

fun GeoPoint.Companion.toGeoPoint(latLng: LatLng): GeoPoint = GeoPoint().apply {
    latitude = latLng.latitude
    longitude = latLng.longitude
}
