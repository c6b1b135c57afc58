/*
 * Wraps Android's Geocoder behind GeocoderClient callbacks. Each request builds a Geocoder for the
 * default locale, runs the blocking lookup in a GlobalScope coroutine, and hands success or a
 * GeocodeError to the caller from a new MainScope coroutine. The forward lookup returns the first
 * match's coordinates. Both reverse lookups go through loadAddressObjectFromLocation and format
 * its Address differently.
 */
package app.geocode

import android.content.Context
import android.location.Address
import android.location.Geocoder
import app.json.normalizeNameList
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class GoogleAddressManager(private val context: Context): GeocoderClient {

    /**
     * Every launch overwrites this, so it only ever refers to the most recent request.
     */
    private var job: Job? = null

    override fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        extra: Int?,
        success: (String, Int?) -> Unit,
        fail: (GeocodeError) -> Unit
    ) {
        loadAddressObjectFromLocation(latitude, longitude, { addrObj ->
            if (addrObj != null) {
                // Joins every line from index 0 to maxAddressLineIndex inclusive. For example, the
                // lines "12 Main St" and "Springfield" become "12 Main St, Springfield".
                val add: String =
                    (0..addrObj.maxAddressLineIndex).map { addrObj.getAddressLine(it) }
                        .joinToString(", ")
                success(add, extra)
            }
        }, {
            fail(it)
        })
    }

    override fun geocodeAddress(
        addressString: String,
        success: (LatLng) -> Unit,
        fail: (GeocodeError) -> Unit
    ) {
        val geocoder = Geocoder(context, Locale.getDefault())
        var addresses: List<Address> = emptyList()

        job = GlobalScope.launch {
            var proceed = true
            try {
                // Asks for at most one match. A null result is treated as an empty list, which
                // leads to NO_LOCATION_FOUND below.
                addresses = geocoder.getFromLocationName(addressString, 1) ?: emptyList()
            } catch (e: IOException) {
                // Clearing the flag stops the result block from also running, so a failed lookup
                // reports only NO_INTERNET_ACCESS.
                proceed = false
                MainScope().launch {
                    fail(GeocodeError.NO_INTERNET_ACCESS)
                }
            }

            // Results are delivered on the main thread
            if (proceed) {
                MainScope().launch {
                    if (addresses.isEmpty()) {
                        fail(GeocodeError.NO_LOCATION_FOUND)
                    } else {
                        success(LatLng(addresses[0].latitude, addresses[0].longitude))
                    }
                }
            }
        }
    }

    override fun reverseGeocodeOnce(
        latitude: Double,
        longitude: Double,
        extra: Int?,
        success: (String, Int?) -> Unit,
        fail: (GeocodeError) -> Unit
    ) = loadAddressObjectFromLocation(latitude, longitude, { addr ->
        success(
            if (addr != null) {
                // Uses only the first address line and splits it on ", ". For "12 Main St,
                // Springfield, IL" the result is "12 Main St" joined to the normalized
                // "Springfield", and "IL" is dropped.
                val addrL = addr.getAddressLine(0).split(", ")
                mutableListOf<String>().apply {
                    if (addrL.size > 0) add(addrL[0])
                    if (addrL.size > 1) add(addrL[1].normalizeNameList())
                }.joinToString(", ")
            } else {
                ""
            }, extra)
    }, {
        fail(it)
    })

    override fun cancelRequests() {
        // Any earlier request whose job was replaced in the field is not cancelled here.
        job?.cancel()
    }

    fun loadAddressObjectFromLocation(
        latitude: Double,
        longitude: Double,
        success: (Address?) -> Unit,
        fail: (GeocodeError) -> Unit
    ) {
        val geocoder = Geocoder(context, Locale.getDefault())
        var addresses: List<Address> = emptyList()

        job = GlobalScope.launch {
            var proceed = true
            try {
                addresses =
                    geocoder.getFromLocation(latitude, longitude, 1) ?: emptyList()
            } catch (e: IOException) {
                MainScope().launch {
                    fail(GeocodeError.NO_INTERNET_ACCESS)
                }
                proceed = false
            } catch (e: IllegalArgumentException) {
                MainScope().launch {
                    fail(GeocodeError.INVALID_INPUT_DATA)
                }
                proceed = false
            }

            if (proceed) {
                MainScope().launch {
                    if (addresses.isEmpty()) {
                        // An empty reverse result reports NO_ADDRESS_FOUND, while the forward
                        // lookup reports NO_LOCATION_FOUND.
                        fail(GeocodeError.NO_ADDRESS_FOUND)
                    } else {
                        success(addresses.first())
                    }
                }
            }

        }
    }
}
