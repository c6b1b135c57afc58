/*
 * Runs DeleteTicketGateway with ticketId and keeps the returned JSONObject in the package-private
 * result field, which has no getter here. ticketId is also package-private and stays 0 after the
 * listener constructor until it is set; startTask executes a copy built from it.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.DeleteTicketGateway;

public class FetchTicketTask extends DataEvent{

    public FetchTicketTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public FetchTicketTask(final Context context, final long ticketId){
        super(context);
        this.ticketId = ticketId;
    }

    JSONObject result;
    long ticketId;


    @Override
    protected void runInBackground() {
        result = new DeleteTicketGateway(context, ticketId).execute();
    }

    @Override
    protected void startTask() {
        FetchTicketTask event = new FetchTicketTask(context, ticketId);
        final Void[] voids = {};
        event.execute(voids);
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
