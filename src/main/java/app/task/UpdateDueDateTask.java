/*
 * Writes a Date to the ticket field named by label through SetTicketDateTimeFieldGateway and
 * stores the returned JSONObject in a private field with no reader here. The Date is passed on as
 * is, with no formatting in this class. The single-context constructor leaves ticketId 0 and label
 * and dueDate null until the setters are called; startTask executes a new task built from them.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import java.util.Date;

import app.api.SetTicketDateTimeFieldGateway;

public class UpdateDueDateTask extends DataEvent {


    private long ticketId;
    private String label;
    private Date dueDate;
    private JSONObject result;

    public UpdateDueDateTask(Context context) {
        super(context);
    }

    public UpdateDueDateTask(final Context context, long ticketId, final String label, final Date dueDate) {
        super(context);
        this.ticketId = ticketId;
        this.label = label;
        this.dueDate = dueDate;

    }

    @Override
    protected void runInBackground() {
        result = new SetTicketDateTimeFieldGateway(context, ticketId, label, dueDate).execute();
    }

    @Override
    protected void startTask() {
        new UpdateDueDateTask(context, ticketId, label, dueDate).execute();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
