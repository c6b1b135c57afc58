package app.location

import fleet.GeofenceLocationType
import app.geofence.model.GeoPoint
import app.geofence.model.Geofence
import ww.c_2

/**
 * Travels as a Gson JSON string extra; every field except the action type and
 * shouldAllowUpdateCenterPoint may be null.
 */
data class LocationInputDataContainer (
    @c_2("GeofenceLocation") val location: Geofence?,
    @c_2("LocationDetailsActionType") val locationDetailsActionType: LocationDetailsAction,
    @c_2("GeofenceLocationType") val locationType: GeofenceLocationType?,
    @c_2("CenterPointCoordinates") val centerPointCoordinates: GeoPoint?,
    @c_2("CenterPointIconResourceId") val centerPointIconResourceId: Int?,
    @c_2("CenterPointRepresentation") val centerPointRepresentation: String?,
    @c_2("ShouldAllowUpdateCenterPoint") val shouldAllowUpdateCenterPoint: Boolean
)
