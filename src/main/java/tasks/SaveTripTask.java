/*
 * Turns the form's totals into up to two trip registrations and waits on each reply. It reports
 * through the listener's save callbacks instead of BaseTask's start, finish and fail ones. The
 * registration number comes from the session's user profile.
 */
package tasks;

import java.util.Date;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import app.fleet2.UsageType;
import app.profile.UserProfile;
import app.session.Session;

/**
 * Reports a day's rental-car driving (RentalCar.asmx/CreateTrip) on the user's vehicle: the whole
 * length the form hands as the work length, of which the private length is registered as a private
 * trip and the rest as a work trip with the intention.
 */
public class SaveTripTask extends BaseTask {

    private Date date;
    private int workLength;
    private int privateLength;
    private String intention;
    private String note;

    public SaveTripTask(Context context, ReportTripListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean request() {
        Session session = KoinJavaComponent.get(Session.class);
        UserProfile profile = session.getUserProfile();
        // A missing profile, machine or number sends an empty registration instead of failing.
        String registration = profile != null && profile.getMachine() != null && profile.getMachine().getRegistrationNumber() != null
                ? profile.getMachine().getRegistrationNumber() : "";
        boolean saved = true;
        // A total of 120 with 30 private sends a work trip of 90 and a private trip of 30. With 0
        // private, the work trip is always sent. With 50 of 50 private, only the private trip
        // goes.
        int work = workLength - privateLength;
        if (work > 0 || privateLength == 0)
            saved = Boolean.TRUE.equals(rentalCarApi().registerTrip(UsageType.workType, date, work, intention, registration).blockingGet());
        // Tried only when the work trip saved or was skipped. If this one then fails, the saved
        // work trip stays and the task still reports failure.
        if (saved && privateLength > 0)
            saved = Boolean.TRUE.equals(rentalCarApi().registerTrip(UsageType.privateType, date, privateLength, note, registration).blockingGet());
        return saved;
    }

    @Override
    protected void onPreExecute() {
        listener.onTripSaving(this);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done)
            listener.onSaveSucceeded(this);
        else
            listener.onSaveFailed(this);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setWorkLength(int workLength) {
        this.workLength = workLength;
    }

    public void setPrivateLength(int privateLength) {
        this.privateLength = privateLength;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
