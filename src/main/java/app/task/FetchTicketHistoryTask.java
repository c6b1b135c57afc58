/*
 * Asks MachineButtonStateGateway.getMachineButtonState for ticketId and keeps the returned
 * JSONObject for getResult; startTask runs a new task built from ticketId.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.MachineButtonStateGateway;

public class FetchTicketHistoryTask extends DataEvent {


    /**
     * ticketId stays 0 here; call setTicketId before startTask.
     */
    public FetchTicketHistoryTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public FetchTicketHistoryTask(final Context context, final long ticketId) {
        super(context);
        this.ticketId = ticketId;
    }

    JSONObject result;

    private long ticketId;


    @Override
    protected void runInBackground() {
        result = new MachineButtonStateGateway(context, ticketId).getMachineButtonState();
    }

    @Override
    protected void startTask() {
        FetchTicketHistoryTask event = new FetchTicketHistoryTask(context, ticketId);
        final Void[] voids = {};
        event.execute(voids);
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public JSONObject getResult() {
        return result;
    }
}
