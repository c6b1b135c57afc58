/*
 * Cancels the trip set by setTripId through RentalCarApi and blocks for the reply. Only TRUE
 * counts as success, so false, null or a thrown error reach the listener as a failure.
 */
package tasks;

import android.content.Context;

/** Deletes one rental trip (RentalCar.asmx/DeleteTrip). */
public class DeleteTripTask extends BaseTask {

    private long tripId;

    public DeleteTripTask(Context context, ReportTripListener listener) {
        super(context, listener);
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    @Override
    protected boolean request() {
        return Boolean.TRUE.equals(rentalCarApi().cancelTrip((int) tripId).blockingGet());
    }
}
