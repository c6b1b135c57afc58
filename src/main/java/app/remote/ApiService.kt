/*
 * Declares the remote operations on tools as RxJava Singles: listing all tools, listing those
 * within an area given by points, and reading, creating, updating or deleting one tool. Each call
 * yields one result or one error.
 */
package app.remote

import app.fleet2.TripMode
import app.geofence.model.Geofence
import app.geofence.model.GeoPoint
import app.geofence.model.GeofenceResponse
import io.reactivex.Single

interface ApiService {
    fun listTools(): Single<List<Geofence>>
    fun updateTool(
            id: Int,
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): Single<GeofenceResponse>

    fun listToolsAt(points: List<GeoPoint>): Single<List<Geofence>>
    fun deleteTool(id: Int): Single<Boolean>
    fun createTool(
            name: String,
            intention: String,
            type: TripMode,
            center: GeoPoint,
            points: List<GeoPoint>
    ): Single<GeofenceResponse>

    fun getTool(id: Int): Single<Geofence>
}
