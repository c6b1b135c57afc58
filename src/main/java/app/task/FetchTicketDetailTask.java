/*
 * Sends ticketId and note to SetMachineButtonStateGateway and stores the returned JSONObject for
 * getResult.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SetMachineButtonStateGateway;

public class FetchTicketDetailTask extends DataEvent{

    /**
     * Leaves ticketId at 0 and note null. Set both with setTicketId and setNote before startTask,
     * which copies them into a new task and executes it.
     */
    public FetchTicketDetailTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public FetchTicketDetailTask(final Context context, final long ticketId, final String note){
        super(context);
        this.ticketId = ticketId;
        this.note = note;
    }

    JSONObject result;

    private long ticketId;

    private String note;

    @Override
    protected void runInBackground() {
        result = new SetMachineButtonStateGateway(context, ticketId, note).execute();
    }

    @Override
    protected void startTask() {
        // The copy, not this instance, receives the gateway's result when it runs.
        FetchTicketDetailTask event = new FetchTicketDetailTask(context, ticketId, note);
        final Void[] voids = {};
        event.execute(voids);
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getNote() {
        return note;
    }
}
