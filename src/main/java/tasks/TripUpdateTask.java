/*
 * Sends the set ticket id, status code, comment and note to the server on a background run and
 * stores the reply for getResult. The getters hand back the same inputs, so a listener can apply
 * the saved values once the result is in.
 */
package tasks;

import android.content.Context;

import app.api.SetTripJournalGateway;
import app.model2.ToggleFlag;
import app.task.DataEvent;

/**
 * Saves a finished trip's type, comment and intention (Trips.asmx/SetTripJournalInformation), for
 * the trip details screen; the result says whether the server took them.
 */
public class TripUpdateTask extends DataEvent {

    private long ticketId;
    private int statusCode;
    private String comment;
    private String note;
    private ToggleFlag result;

    public TripUpdateTask(Context context) {
        super(context);
    }

    @Override
    protected void runInBackground() {
        result = new SetTripJournalGateway(context, ticketId, statusCode, comment, note).execute();
    }

    /**
     * Null until runInBackground has stored the reply.
     */
    public ToggleFlag getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getComment() {
        return comment;
    }

    public String getNote() {
        return note;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
