/*
 * Writes a double value to the ticket field named by label through SetTicketDoubleFieldGateway and
 * stores the returned JSONObject in a private field with no reader here. The single-context
 * constructor leaves ticketId 0, label null and cost 0.0 until the setters are called; startTask
 * executes a new task built from them.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SetTicketDoubleFieldGateway;

public class UpdateCostTask extends DataEvent {


    private long ticketId;
    private String label;
    private double cost;
    private JSONObject result;

    public UpdateCostTask(Context context) {
        super(context);
    }

    public UpdateCostTask(final Context context, long ticketId, final String label, final double cost) {
        super(context);
        this.ticketId = ticketId;
        this.label = label;
        this.cost = cost;
    }

    @Override
    protected void runInBackground() {
        result = new SetTicketDoubleFieldGateway(context, ticketId, label, cost).execute();
    }

    @Override
    protected void startTask() {
        new UpdateCostTask(context, ticketId, label, cost).execute();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
}
