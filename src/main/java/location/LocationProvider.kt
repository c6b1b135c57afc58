/*
 * Fetches one device location through Android's LocationManager and publishes the result on an
 * RxJava PublishSubject. A caller should get a fresh subject from renewLocationSubject and
 * subscribe to it before calling requestLocation. A PublishSubject only delivers to current
 * subscribers, and every path through requestLocation ends the subject. A missing fine-location
 * permission is sent as an onError "PermissionNotGranted". GPS and network both being off is sent
 * as "ProviderDisabled", and so is the chosen provider being disabled before a fix arrives.
 */
package location

import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import io.reactivex.subjects.PublishSubject

class LocationProvider(private val context: Context) {

    companion object;

    /**
     * Replaced by renewLocationSubject; once a request has ended this subject, it emits nothing
     * more.
     */
    private var locationSubject = PublishSubject.create<Location>()

    fun requestLocation() {
        val locationPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")

        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            // "location" is the value of Context.LOCATION_SERVICE.
            val locationManager = context.getSystemService("location") as LocationManager

            val locationProviderGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val locationProviderNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // providers are disabled send an error
            if (!locationProviderGps && !locationProviderNetwork) {
                locationSubject.onError(Error("ProviderDisabled"))
                locationSubject.onComplete()
                return
            }

            // Fine accuracy and a high power requirement steer which enabled provider the manager
            // picks for the single update.
            val locationCriteria = Criteria()

            locationCriteria.accuracy = Criteria.ACCURACY_FINE
            locationCriteria.powerRequirement = Criteria.POWER_HIGH

            // request a single location update
            locationManager.requestSingleUpdate(locationCriteria, object : LocationListener {
                // The null looper passed after this listener makes callbacks run on the calling
                // thread's looper. A fix emits exactly one value and then completes the subject.
                override fun onLocationChanged(location: Location) {
                    // notify location subject
                    locationSubject.onNext(location)
                    locationSubject.onComplete()
                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                    // nothing to do...
                }

                override fun onProviderEnabled(provider: String) {
                    // nothing to do...
                }

                override fun onProviderDisabled(provider: String) {
                    // Removing the listener keeps the pending single update from firing after the
                    // error has already ended the subject.
                    locationManager.removeUpdates(this)
                    locationSubject.onError(Error("ProviderDisabled"))
                    locationSubject.onComplete()
                }
            }, null)
        } else {
            locationSubject.onError(Error("PermissionNotGranted"))
            locationSubject.onComplete()
        }
    }

    /**
     * Swaps in a new subject so the next requestLocation has a live stream; subscribers of the old
     * subject get nothing further.
     */
    fun renewLocationSubject(): PublishSubject<Location> {
        locationSubject = PublishSubject.create<Location>()
        return locationSubject
    }
}
