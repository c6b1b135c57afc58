/*
 * Asks the platform location service for one fine-accuracy, high-power location fix and reports
 * the outcome through a three-method callback. The constructor caches the LocationManager.
 * requestLocation checks the fine-location permission first. If it is granted, it builds a
 * listener that forwards the fix or a disabled provider to the callback, then makes a
 * single-update request. The listener is kept in a field, so each call overwrites the previous
 * reference.
 */
package app.flags;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationFinder {

    Context context;
    LocationManager locationManager;
    LocationListener locationListener;

    public LocationFinder(Context context) {
        this.context = context;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }
    public interface LocationCallback {
        void onLocation(Location location);

        void onProviderDisabled2();

        void onPermissionDenied();
    }

    public void requestLocation(final LocationCallback callback) {
        // Without ACCESS_FINE_LOCATION, the callback gets onPermissionDenied and no listener is
        // created or registered.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionDenied();
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocation(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                // The listener unregisters itself before reporting, so after onProviderDisabled2
                // this request delivers nothing more.
                locationManager.removeUpdates(this);
                callback.onProviderDisabled2();
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
        // These criteria let the platform pick a provider able to give fine accuracy, allowing
        // high power use.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);

        // A null Looper makes the platform deliver the update on the calling thread's looper, so
        // the calling thread must have one, such as the main thread.
        locationManager.requestSingleUpdate(criteria, locationListener, null);

    }

}
