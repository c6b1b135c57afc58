/*
 * Outcome of choosing a split: point, date, both parts' routes and distances.
 */
package app.tripsplit

import app.geofence.model.GeoPoint
import java.util.Date

internal data class TripSplitResult(
    val splitCoordinates: GeoPoint?,
    val splitDate: Date?,
    val startRouteCoordinatesList: List<GeoPoint>,
    val endRouteCoordinatesList: List<GeoPoint>,
    val startDistance: Double,
    val endDistance: Double
)
