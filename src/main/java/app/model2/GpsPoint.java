/*
 * Serializable GPS fix holding latitude, longitude, recording time, satellite count and direction.
 * toLatLng builds a Google Maps LatLng from the coordinates. Only the coordinates have getters
 * here; the other fields are set but read nowhere in this class.
 */
package app.model2;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

public class GpsPoint implements Serializable {

	private double latitude;

	private double longitude;

	private Date recordedAt;

	private int satellites;

	private int direction;

    public LatLng toLatLng() {
        // A new LatLng is built on each call and carries only latitude and longitude.
        return new LatLng(latitude, longitude);
    }

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

    public void setRecordedAt(Date recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }
}
