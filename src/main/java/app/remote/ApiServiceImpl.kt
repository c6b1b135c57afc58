/*
 * Implements ApiService by forwarding each call to the injected LocationService, so every tool
 * operation maps onto a location call. Calls with arguments wrap them in the matching request body
 * in the same order, and TripMode is sent as its value field. listTools is the only call that
 * forwards without a body. The Single from LocationService is returned unchanged, so the caller
 * chooses threading and handles errors.
 */
package app.remote

import app.api2.LocationService
import app.fleet2.TripMode
import app.geofence.model.Geofence
import app.geofence.model.GeoPoint
import app.geofence.model.GeofenceResponse
import io.reactivex.Single

class ApiServiceImpl(apiLocation: LocationService) : ApiService {
    private val location = apiLocation

    override fun listTools(): Single<List<Geofence>> = location.getUserLocations()
    override fun updateTool(
            id: Int,
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): Single<GeofenceResponse> = location.updateLocationById(
            LocationService.UpdateLocationBody(
                id,
                name,
                intention,
                type.value,
                center,
                points
            )
    )

    override fun listToolsAt(points: List<GeoPoint>): Single<List<Geofence>> =
            location.getUserLocationsWithinArea(
                    LocationService.GetUserLocationsWithinAreaBody(points)
            )

    override fun deleteTool(id: Int): Single<Boolean> = location.deleteLocation(
            LocationService.DeleteLocationBody(id)
    )

    override fun createTool(
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): Single<GeofenceResponse> = location.createLocation(
            LocationService.CreateLocationBody(
                name,
                intention,
                type.value,
                center,
                points
            )
    )

    override fun getTool(id: Int): Single<Geofence> = location.getLocation(
            LocationService.GetLocationBody(id)
    )

}
