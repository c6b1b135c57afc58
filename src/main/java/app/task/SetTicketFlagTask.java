/*
 * Sets a named boolean field on a ticket: runInBackground passes ticketId, label and flag to
 * SetTicketBooleanFieldGateway and stores the returned JSONObject in a private field that nothing
 * here reads. The single-context constructor leaves ticketId 0, label null and flag false until
 * the setters are called; startTask executes a new task built from these values.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SetTicketBooleanFieldGateway;

public class SetTicketFlagTask extends DataEvent {


    private long ticketId;
    private String label;
    private boolean flag;
    private JSONObject result;


    public SetTicketFlagTask(Context context) {
        super(context);
    }
    public SetTicketFlagTask(Context context, long ticketId, String label, boolean flag) {
        super(context);
        this.ticketId = ticketId;
        this.label = label;
        this.flag = flag;
    }

    @Override
    protected void runInBackground() {
        result = new SetTicketBooleanFieldGateway(context, ticketId, label, flag).execute();
    }

    @Override
    protected void startTask() {
        new SetTicketFlagTask(context, ticketId, label, flag).execute();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
