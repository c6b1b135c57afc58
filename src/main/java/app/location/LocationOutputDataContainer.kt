/*
 * Holds what the details screen returns: the location id, name and intention, under the
 * SerializedName keys.
 */
package app.location

import com.google.gson.annotations.SerializedName

data class LocationOutputDataContainer (
    @SerializedName("LocationId") val locationId: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("Intention") val intention: String?
)
