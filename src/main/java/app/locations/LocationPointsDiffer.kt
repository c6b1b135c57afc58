/*
 * Reports whether a location's list of geographic points differs from an updated list, comparing
 * coordinates position by position.
 */
package app.locations

import app.geofence.model.GeoPoint

class LocationPointsDiffer {
    // -- Public methods ----------------------------------------------------------------

    fun pointsChanged(existingLocationPoints: List<GeoPoint>,
                      updatedLocationPoints: List<GeoPoint>): Boolean {

        if (existingLocationPoints.size != updatedLocationPoints.size) {
            return true
        }

        // Order matters: the same points in a different order count as a change, and only latitude
        // and longitude are compared.
        for (i in existingLocationPoints.indices) {
            val existingLocationPoint = existingLocationPoints[i]
            val updatedLocationPoint = updatedLocationPoints[i]

            if ((existingLocationPoint.latitude != updatedLocationPoint.latitude ||
                        existingLocationPoint.longitude != updatedLocationPoint.longitude)) {
                return true
            }
        }

        return false
    }
}
