/*
 * Writes a string to the ticket field named by label through
 * SetTicketFieldStringValueGateway.setTicketFieldStringValue and stores the returned JSONObject,
 * which nothing here reads. The single-context constructor leaves ticketId 0 and label and note
 * null until setTicketId, setLabel and setNote are called; startTask then executes a new task
 * built from those three values.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SetTicketFieldStringValueGateway;

public class UpdateNoteTask extends DataEvent {

    private long ticketId;
    private String label;
    private String note;
    private JSONObject result;

    public UpdateNoteTask(Context context) {
        super(context);
    }

    public UpdateNoteTask(final Context context, long ticketId, final String label, final String note) {
        super(context);
        this.ticketId = ticketId;
        this.label = label;
        this.note = note;
    }

    @Override
    protected void runInBackground() {
        result = new SetTicketFieldStringValueGateway(context, ticketId, label, note).setTicketFieldStringValue();
    }

    @Override
    protected void startTask() {
        new UpdateNoteTask(context, ticketId, label, note).execute();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
