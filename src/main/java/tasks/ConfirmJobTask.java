package tasks;

import android.content.Context;

import org.json.JSONObject;

import app.api.TicketGateway;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import app.task.RequestListener;
import json.TicketJsonMapper;

/**
 * Before a new work order is accepted: reads the ticket again (Tickets.asmx/GetTicket) to see
 * that it is still there and still new (status below 50, in progress), so no one else took it.
 */
public class ConfirmJobTask extends DataEvent {

    private long workOrderId;
    private boolean available;

    public ConfirmJobTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void setWorkOrderId(long workOrderId) {
        this.workOrderId = workOrderId;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    protected void runInBackground() {
        JSONObject reply = new TicketGateway(context, workOrderId).getTicket();
        JSONObject ticket = reply.optJSONObject("d");
        if (ticket == null) {
            available = false;
            return;
        }
        try {
            WorkOrder2 order = TicketJsonMapper.parseTicket(ticket);
            available = order.getStatus() < 50;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void startTask() {
        ConfirmJobTask task = new ConfirmJobTask(context, listener);
        task.setWorkOrderId(workOrderId);
        task.execute();
    }
}
