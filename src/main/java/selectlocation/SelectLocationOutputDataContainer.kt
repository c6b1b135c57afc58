/*
 * Picker result: the chosen address text and coordinates, either possibly null.
 */
package selectlocation

import com.google.android.gms.maps.model.LatLng

data class SelectLocationOutputDataContainer(
    val address: String?,
    val coordinates: LatLng?,
)
