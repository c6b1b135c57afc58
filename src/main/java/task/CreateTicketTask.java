/*
 * Sends a work order's fields to the server as a new ticket on a background run and keeps the
 * reply for getResult. setWorkOrder must be called first, because runInBackground reads the work
 * order without a null check. When the run ends, notifyCompleted turns a null result, or one whose
 * isSuccessful is false, into notifyFailed, so the listener hears of completion only for a created
 * ticket.
 */
package task;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.api.CreateMachineTicketGateway;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import app.task.RequestListener;
import results.CreateTicketResult;

/**
 * Creates a ticket from a work order's fields without a template (Tickets.asmx/CreateMachineTicket);
 * the result holds the new ticket's id. A missing or unsuccessful result counts as a failure.
 */
public class CreateTicketTask extends DataEvent {

    private WorkOrder2 workOrder;
    private CreateTicketResult result;

    public CreateTicketTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    @Override
    protected void runInBackground() {
        // A missing due time is sent as now, flagged as not valid.
        Date due = workOrder.isDueUserTimeMissing() ? new Date() : workOrder.getDueUserTime();
        // Every parameter goes out as text. String.valueOf writes numbers in their default form
        // and turns a null object into the text "null".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("summary", workOrder.getSummary()));
        params.add(new BasicNameValuePair("description", workOrder.getDescription()));
        params.add(new BasicNameValuePair("isDueUserTimeValid", String.valueOf(!workOrder.isDueUserTimeMissing())));
        // HH gives a 24-hour clock, and SimpleDateFormat uses the device's default time zone, so a
        // due time of half past two in the afternoon goes out with 14:30:00.
        params.add(new BasicNameValuePair("dueUserTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(due)));
        params.add(new BasicNameValuePair("priority", String.valueOf(workOrder.getPriority())));
        params.add(new BasicNameValuePair("status", String.valueOf(workOrder.getStatus())));
        params.add(new BasicNameValuePair("projectId", String.valueOf(workOrder.getProjectId())));
        params.add(new BasicNameValuePair("targetAddress", String.valueOf(workOrder.getTargetAddress())));
        params.add(new BasicNameValuePair("targetLat", String.valueOf(workOrder.getTargetLat())));
        params.add(new BasicNameValuePair("targetLong", String.valueOf(workOrder.getTargetLong())));
        params.add(new BasicNameValuePair("hours", String.valueOf(workOrder.getHours())));
        params.add(new BasicNameValuePair("machineId", String.valueOf(workOrder.getMachineId())));
        result = new CreateMachineTicketGateway(context, params).execute();
    }

    @Override
    protected void notifyCompleted() {
        if (result == null || !result.isSuccessful())
            notifyFailed();
        else
            super.notifyCompleted();
    }

    public void setWorkOrder(WorkOrder2 workOrder) {
        this.workOrder = workOrder;
    }

    public CreateTicketResult getResult() {
        return result;
    }
}
