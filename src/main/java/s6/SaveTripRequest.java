/*
 * Sends one rental trip's update to the rental car API and reports whether the server confirmed
 * it.
 */
package s6;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import app.fleet2.UsageType;
import p6.SaveResult;
import rental.api.RentalCarApi;

/**
 * Saves a rental trip's length, type (0 private, else work) and intention
 * (RentalCar.asmx/UpdateTrip; the server keeps the trip's day).
 */
public class SaveTripRequest {

    private final long tripId;
    private final int length;
    private final int tripType;
    private final String intention;

    public SaveTripRequest(Context context, Long tripId, int length, int tripType, String date, String intention) {
        this.tripId = tripId;
        this.length = length;
        this.tripType = tripType;
        this.intention = intention;
    }

    public SaveResult send() {
        // Only 0 maps to private use; any other value, such as 1 or 2, maps to work.
        UsageType type = tripType == 0 ? UsageType.privateType : UsageType.workType;
        RentalCarApi api = KoinJavaComponent.get(RentalCarApi.class);
        // blockingGet holds the calling thread until the reply arrives, and a failed call comes
        // back as an exception instead of an unsaved result.
        Boolean saved = api.submitTrip((int) tripId, type, (double) length, intention).blockingGet();
        // A null reply counts as not saved.
        return new SaveResult(Boolean.TRUE.equals(saved));
    }
}
