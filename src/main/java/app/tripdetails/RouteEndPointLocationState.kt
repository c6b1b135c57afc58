/*
 * Flags for a route end point's location, starting as loading with every other flag false.
 */
package app.tripdetails

data class RouteEndPointLocationState(
    val isLocationCenterLoading: Boolean = true,
    var isLocationCenterKnown: Boolean = false,
    var isLocationExists: Boolean = false,
    var isLocationLoaded: Boolean = false,
    var isLocationCompany: Boolean = false

)
