/*
 * Writes an untyped value to the ticket field named by label through
 * SetTicketFieldValueGateway.setTicketFieldValue and stores the returned JSONObject, which nothing
 * here reads. The Object is passed through unchanged, so its encoding is left to the gateway. The
 * single-context constructor leaves ticketId 0 and label and value null until the setters fill
 * them; startTask executes a copy.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SetTicketFieldValueGateway;

public class UpdateFieldTask extends DataEvent {


    private long ticketId;
    private String label;
    private Object value;
    private JSONObject result;

    public UpdateFieldTask(final Context context) {
        super(context);
    }

    public UpdateFieldTask(final Context context, long ticketId, final String label, final Object value) {
        super(context);
        this.ticketId = ticketId;
        this.label = label;
        this.value = value;
    }

    @Override
    protected void runInBackground() {
        result = new SetTicketFieldValueGateway(context, ticketId, label, value).setTicketFieldValue();
    }

    @Override
    protected void startTask() {
        new UpdateFieldTask(context, ticketId, label, value).execute();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
