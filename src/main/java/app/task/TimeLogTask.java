/*
 * Records a time entry on a ticket. runInBackground first passes any photo ids to
 * AssignTripsToTicketGateway, then posts the entry's fields through CreateTicketWorkGateway and
 * keeps the CreateTicketWorkResult. Only the second call's result is kept, so notifyCompleted
 * judges the task by it alone and calls notifyFailed when it is null or unsuccessful.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.api.AssignTripsToTicketGateway;
import app.api.CreateTicketWorkGateway;
import app.model2.JournalEntry;
import results.CreateTicketWorkResult;
import app.util.DateFormatter;

public class TimeLogTask extends DataEvent {

    private CreateTicketWorkResult result;
    private JournalEntry  timeEntry;
    private long ticketId;
    private List<Long> photoIds;

    public TimeLogTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public TimeLogTask(Context context, JournalEntry  timeEntry, long ticketId, List<Long> photoIds) {
        super(context);
        this.timeEntry = timeEntry;
        this.ticketId = ticketId;
        this.photoIds = photoIds;
    }

    private List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        // The keys map to differently named getters: workSec takes getDriveTime, tripSec takes
        // getRestTime, distanceKm takes getAmount and note takes getName. Changing either side
        // means keeping this mapping.
        params.add(new BasicNameValuePair("workSec", String.valueOf(timeEntry.getDriveTime())));
        params.add(new BasicNameValuePair("tripSec", String.valueOf(timeEntry.getRestTime())));
        params.add(new BasicNameValuePair("distanceKm", String.valueOf(timeEntry.getAmount())));
        params.add(new BasicNameValuePair("note", timeEntry.getName()));
        params.add(new BasicNameValuePair("performedDate", DateFormatter.format(timeEntry.getDate())));
        return params;
    }

    @Override
    protected void notifyCompleted() {
        if(result == null || !result.isSuccessful())
            notifyFailed();
        else
            super.notifyCompleted();
    }

    @Override
    protected void runInBackground() {
        // A null or empty photoIds skips this call. Its return value is not checked, so the entry
        // is posted whether or not the call succeeded.
        if (photoIds != null && photoIds.size() > 0) {
            new AssignTripsToTicketGateway(context, photoIds, ticketId).execute();
        }
        result = new CreateTicketWorkGateway(context, buildParams()).execute();

    }

    @Override
    protected void startTask() {
        new TimeLogTask(context, timeEntry, ticketId, photoIds).execute();
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public void setTimeEntry(JournalEntry  timeEntry) {
        this.timeEntry = timeEntry;
    }

    public void setPhotoIds(List<Long> photoIds) {
        this.photoIds = photoIds;
    }

    public CreateTicketWorkResult getResult() {
        return result;
    }
}
