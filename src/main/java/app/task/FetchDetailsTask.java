/*
 * Calls FileAsBase64Gateway.getFileAsBase64 for ticketId and stores the returned JSONObject for
 * getResult. The listener constructor leaves ticketId at 0 until setTicketId is called. startTask
 * copies ticketId into a new task and executes that copy, and the copy holds its own result.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.FileAsBase64Gateway;

public class FetchDetailsTask extends DataEvent {
    public FetchDetailsTask(final Context context, final long ticketId) {
        super(context);
        this.ticketId = ticketId;
    }

    public FetchDetailsTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    JSONObject result;

    private long ticketId;

    @Override
    protected void runInBackground() {
        result = new FileAsBase64Gateway(context, ticketId).getFileAsBase64();
    }

    @Override
    protected void startTask() {
        FetchDetailsTask event = new FetchDetailsTask(context, ticketId);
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
