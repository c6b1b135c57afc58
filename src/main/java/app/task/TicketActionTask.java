/*
 * Sends a status code with a comment and a note for a ticket to SetOngoingTripJournalGateway and
 * keeps the returned ToggleFlag for getResult. startTask executes a new task built from the four
 * current values.
 */
package app.task;

import android.content.Context;

import app.api.SetOngoingTripJournalGateway;
import app.model2.ToggleFlag;

public class TicketActionTask extends DataEvent {

    /**
     * A boxed Long, unlike the long ids in the other tasks. It is null when the single-context
     * constructor is used and setTicketId has not been called.
     */
    private Long ticketId;
    private int statusCode;
    private String comment;
    private String note;
    private ToggleFlag result;

    public TicketActionTask(Context context) {
        super(context);
    }

    public TicketActionTask(Context context, Long ticketId, int statusCode, String comment, String note) {
        super(context);
        this.ticketId = ticketId;
        this.statusCode = statusCode;
        this.comment = comment;
        this.note = note;
    }

    @Override
    protected void runInBackground() {
        result =
                new SetOngoingTripJournalGateway(context, ticketId, statusCode, comment, note)
                        .execute();
    }

    @Override
    protected void startTask() {
        // The copy gets all four values, and the ToggleFlag it receives stays on the copy.
        TicketActionTask event = new TicketActionTask(context, ticketId, statusCode, comment, note);
        final Void[] voids = {};
        event.execute(voids);
    }

    public String getComment() {
        return comment;
    }

    public String getNote() {
        return note;
    }

    public ToggleFlag getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
