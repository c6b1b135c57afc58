package app.remote

import app.fleet2.TripMode
import app.geofence.model.Geofence
import app.geofence.model.GeoPoint
import app.geofence.model.GeofenceResponse
import nz.i_2

/**
 * Tool operations here take and return geofence types: ids, names, intentions, trip modes, centres
 * and point lists.
 */
interface ApiService {
    fun listTools(): i_2<List<Geofence>>
    fun updateTool(
            id: Int,
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): i_2<GeofenceResponse>

    /**
     * Takes the points of an area.
     */
    fun listToolsAt(points: List<GeoPoint>): i_2<List<Geofence>>
    fun deleteTool(id: Int): i_2<Boolean>
    fun createTool(
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): i_2<GeofenceResponse>

    fun getTool(id: Int): i_2<Geofence>
}
