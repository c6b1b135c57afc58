/*
 * Holds the input for the location details screen: the geofence, the action mode, the location
 * type, and an optional center point with its icon and representation. Gson uses the
 * SerializedName keys, so renaming a property does not change the JSON.
 */
package app.location

import fleet.GeofenceLocationType
import app.geofence.model.GeoPoint
import app.geofence.model.Geofence
import com.google.gson.annotations.SerializedName

data class LocationInputDataContainer (
    @SerializedName("GeofenceLocation") val location: Geofence?,
    @SerializedName("LocationDetailsActionType") val locationDetailsActionType: LocationDetailsAction,
    @SerializedName("GeofenceLocationType") val locationType: GeofenceLocationType?,
    @SerializedName("CenterPointCoordinates") val centerPointCoordinates: GeoPoint?,
    @SerializedName("CenterPointIconResourceId") val centerPointIconResourceId: Int?,
    @SerializedName("CenterPointRepresentation") val centerPointRepresentation: String?,
    @SerializedName("ShouldAllowUpdateCenterPoint") val shouldAllowUpdateCenterPoint: Boolean
)
