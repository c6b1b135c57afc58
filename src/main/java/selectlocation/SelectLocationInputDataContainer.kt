/*
 * Picker input: prefilled address and point, marker title and icon, and editability.
 */
package selectlocation

import com.google.android.gms.maps.model.LatLng

data class SelectLocationInputDataContainer(
    val address: String?,
    val coordinates: LatLng?,
    val markerImageId: Int?,
    val markerTitle: String?,
    val isEditable: Boolean = true,
)
