/*
 * Writes an int code to the ticket field named by label through SetTicketIntFieldGateway in a
 * single call and stores the returned JSONObject, which nothing here reads. Unlike
 * ChangeStatusTask, it never sends an intermediate status. The single-context constructor leaves
 * ticketId and statusCode 0 and label null until the setters are called; startTask executes a
 * copy.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SetTicketIntFieldGateway;

public class UpdateStatusTask extends DataEvent {

    private long ticketId;
    private String label;
    private int statusCode;
    private JSONObject result;

    public UpdateStatusTask(Context context) {
        super(context);
    }

    public UpdateStatusTask(final Context context, long ticketId, final String label, final int statusCode) {
        super(context);
        this.ticketId = ticketId;
        this.label = label;
        this.statusCode = statusCode;
    }

    @Override
    protected void runInBackground() {
        result = new SetTicketIntFieldGateway(context, ticketId, label, statusCode).execute();
    }

    @Override
    protected void startTask() {
        new UpdateStatusTask(context, ticketId, label, statusCode).execute();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
