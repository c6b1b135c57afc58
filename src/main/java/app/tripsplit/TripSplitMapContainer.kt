/*
 * Map data for a split: split point, routes before and after, ongoing flag and end heading.
 */
package app.tripsplit

import app.geofence.model.GeoPoint

internal data class TripSplitMapContainer(
        val splitCoordinates: GeoPoint?,
        val startRouteCoordinatesList: List<GeoPoint>,
        val endRouteCoordinatesList: List<GeoPoint>,
        val isTripOngoing: Boolean,
        val endRoutePointHeading: Int?
)
