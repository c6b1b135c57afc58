/*
 * Declares geocoding operations that report results through callbacks instead of return values.
 * Reverse lookups from coordinates pass a string and an optional Int to onSuccess, address lookups
 * pass a LatLng, and failures arrive as a GeocodeError.
 */
package app.geocode

import com.google.android.gms.maps.model.LatLng

interface GeocoderClient {

    fun reverseGeocodeOnce(
        latitude: Double,
        longitude: Double,
        minAccuracy: Int?,
        onSuccess: (String, Int?) -> Unit,
        onError: (GeocodeError) -> Unit
    )

    fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        minAccuracy: Int?,
        onSuccess: (String, Int?) -> Unit,
        onError: (GeocodeError) -> Unit
    )

    fun geocodeAddress(
        address: String,
        onSuccess: (latLng: LatLng) -> Unit,
        onError: (GeocodeError) -> Unit
    )

    fun cancelRequests()
}
