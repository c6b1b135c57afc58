package task;

import android.content.Context;

import java.util.Date;

import app.api.UserTripsGateway;
import app.task.DataEvent;
import data.TripData;

/**
 * The work order's trip list download: the user's trips between the start and end date
 * (Trips.asmx/GetTripsForUser). The screen that starts it is its listener.
 */
public class OemOdometerVerificationDataContainer extends DataEvent {

    private Date startDate;
    private Date endDate;
    private TripData tripData;

    public OemOdometerVerificationDataContainer(Context context) {
        super(context);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    protected void runInBackground() {
        tripData = new UserTripsGateway(context, startDate, endDate).execute();
    }

    @Override
    protected void startTask() {
        OemOdometerVerificationDataContainer task = new OemOdometerVerificationDataContainer(context);
        task.setStartDate(startDate);
        task.setEndDate(endDate);
        task.execute();
    }

    public TripData getTripData() {
        return tripData;
    }
}
