/*
 * Looks up the first Android Geocoder match for address and keeps its latitude and longitude, with
 * found marking success. runInBackground first resets the coordinates to 0 and found to false. A
 * missing Geocoder service, no match or an exception therefore leaves 0,0, and notifyCompleted
 * then calls notifyFailed.
 */
package app.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;

public class GeocodeAddressTask extends DataEvent {

    private String address;
    private double latitude;
    private double longitude;
    private boolean found = false;

    public GeocodeAddressTask(Context context) {
        super(context);
    }

    public GeocodeAddressTask(Context context, String addr, double lat, double lng) {
        super(context);
        address = addr;
        latitude = lat;
        longitude = lng;
    }

    @Override
    protected void notifyCompleted() {
        if(!found)
            notifyFailed();
        else
            super.notifyCompleted();
    }

    @Override
    protected void runInBackground() {
        found = false;
        longitude = 0;
        latitude = 0;
        if(!Geocoder.isPresent()) {
            return;
        }
        try {
            Geocoder g = new Geocoder(this.context);
            // Asks for at most one result, and only the first entry is read.
            List l = g.getFromLocationName(this.address, 1);
            if(l.size() > 0) {
                Address match = (Address)l.get(0);
                latitude = match.getLatitude();
                longitude = match.getLongitude();
                found = true;
            }
        } catch(Exception ex) {
            found = false;
            Log.e("___WorkOrder", "Forward geocoder error occured...");
        }
    }

    @Override
    protected void startTask() {
        // The latitude and longitude passed here are reset when the copy runs, so only the address
        // affects the lookup.
        GeocodeAddressTask event = new GeocodeAddressTask(context, address, latitude, longitude);
        final Void[] voids = {};
        event.execute(voids);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
