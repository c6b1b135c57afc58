/*
 * Split, start and end points of a split trip; each may be null.
 */
package app.tripsplit

import app.geofence.model.GeoPoint

internal data class TripSplitPointsMapContainer(
        val splitCoordinates: GeoPoint?,
        val startCoordinates: GeoPoint?,
        val endCoordinates: GeoPoint?
)
