/*
 * Immutable pair of start and end locations for a route.
 */
package app.machines3

import android.location.Location

data class MapRouteRequest(
    val sourceLocation: Location,
    val destinationLocation: Location
)
