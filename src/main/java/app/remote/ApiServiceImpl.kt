package app.remote

import app.api2.LocationService
import app.fleet2.TripMode
import app.geofence.model.Geofence
import app.geofence.model.GeoPoint
import app.geofence.model.GeofenceResponse
import nz.i_2

/**
 * Each method wraps its arguments in a LocationService body and returns that call's result as-is.
 */
class ApiServiceImpl(apiLocation: LocationService) : ApiService {
    private val location = apiLocation

    /**
     * Each call reads userLocations afresh from the service.
     */
    override fun listTools(): i_2<List<Geofence>> = location.getUserLocations()
    /**
     * Sends type.value rather than the TripMode itself; the body keeps the argument order.
     */
    override fun updateTool(
            id: Int,
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): i_2<GeofenceResponse> = location.updateLocationById(
            LocationService.UpdateLocationBody(
                id,
                name,
                intention,
                type.value,
                center,
                points
            )
    )

    /**
     * The point list travels inside a GetUserLocationsWithinAreaBody.
     */
    override fun listToolsAt(points: List<GeoPoint>): i_2<List<Geofence>> =
            location.getUserLocationsWithinArea(
                    LocationService.GetUserLocationsWithinAreaBody(points)
            )

    override fun deleteTool(id: Int): i_2<Boolean> = location.deleteLocation(
            LocationService.DeleteLocationBody(id)
    )

    /**
     * Same body fields as updateTool, minus the id.
     */
    override fun createTool(
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): i_2<GeofenceResponse> = location.createLocation(
            LocationService.CreateLocationBody(
                name,
                intention,
                type.value,
                center,
                points
            )
    )

    override fun getTool(id: Int): i_2<Geofence> = location.getLocation(
            LocationService.GetLocationBody(id)
    )

}
