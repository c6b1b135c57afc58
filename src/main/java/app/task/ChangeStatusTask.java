/*
 * Sends a work order's status change through UpdateMachineTicketGateway, posting the order's
 * fields as name-value pairs built by buildParams. When moving from 10 to a status above 50,
 * runInBackground makes two calls: the first sends 50, and only if it succeeds does it set
 * oldStatus to 50 and send the requested status. The result field then holds the last call's
 * outcome, and notifyCompleted reports failure unless that result is present and successful.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.api.UpdateMachineTicketGateway;
import app.model2.WorkOrder2;
import results.WorkOrderFlagResult;
import app.util.DateFormatter;

public class ChangeStatusTask extends DataEvent {

    private WorkOrderFlagResult result;
    protected int newStatus;
    /**
     * Read by buildParams to choose the status it sends. runInBackground changes it to 50 mid-run,
     * so after a two-step run getOldStatus returns 50, not the value passed in.
     */
    private int oldStatus;
    private WorkOrder2 workOrder;

    public ChangeStatusTask(Context context, WorkOrder2 workOrder, int newStatus, int oldStatus) {
        super(context);
        this.workOrder = workOrder;
        this.newStatus = newStatus;
        this.oldStatus = oldStatus;
    }

    public ChangeStatusTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    private List<NameValuePair> buildParams() {
        // from status 10 the ticket is first moved to 50 only
        int status = newStatus;
        // Example: oldStatus 10 and newStatus 70 sends 50. oldStatus 10 with newStatus 50 or 40
        // sends the requested value unchanged, as does any other oldStatus.
        if (oldStatus == 10 && newStatus > 50) {
            status = 50;
        }

        Date uDate = workOrder.getDueUserTime();
        boolean dueUserTimeIsValid = true;
        // With no user due time, the current time is sent in its place and isDueUserTimeValid is
        // sent as false.
        if (workOrder.isDueUserTimeMissing()) {
            dueUserTimeIsValid = false;
            uDate = new Date();
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ticketId", String.valueOf(workOrder.getTicketId())));
        params.add(new BasicNameValuePair("summary", workOrder.getSummary()));
        params.add(new BasicNameValuePair("description", workOrder.getDescription()));
        params.add(new BasicNameValuePair("isDueUserTimeValid", String.valueOf(dueUserTimeIsValid)));
        params.add(new BasicNameValuePair("dueUserTime", DateFormatter.format(uDate)));
        params.add(new BasicNameValuePair("priority", String.valueOf(workOrder.getPriority())));
        params.add(new BasicNameValuePair("newStatus", String.valueOf(status)));
        params.add(new BasicNameValuePair("projectId", String.valueOf(workOrder.getProjectId())));
        params.add(new BasicNameValuePair("targetAddress", String.valueOf(workOrder.getTargetAddress())));
        params.add(new BasicNameValuePair("targetLat", String.valueOf(workOrder.getTargetLat())));
        params.add(new BasicNameValuePair("targetLong", String.valueOf(workOrder.getTargetLong())));
        params.add(new BasicNameValuePair("hours", String.valueOf(workOrder.getHours())));
        params.add(new BasicNameValuePair("machineId", String.valueOf(workOrder.getMachineId())));
        return params;
    }

    @Override
    protected void notifyCompleted() {
        if(result == null || !result.isSuccessful())
            notifyFailed();
        else
            super.notifyCompleted();
    }


    @Override
    protected void runInBackground() {
        result = new UpdateMachineTicketGateway(context, buildParams()).updateMachineTicket();
        // after a successful intermediate step to 50, send the requested status as well
        if (oldStatus == 10 && newStatus > 50 && result != null && result.isSuccessful()) {
            // With oldStatus at 50, the 10-to-above-50 test in buildParams no longer matches, so
            // the rebuilt params carry newStatus itself.
            oldStatus = 50;
            result = new UpdateMachineTicketGateway(context, buildParams()).updateMachineTicket();
        }
    }

    @Override
    protected void startTask() {
        new ChangeStatusTask(context, workOrder, newStatus, oldStatus).execute();
    }

    public int getOldStatus() {
        return oldStatus;
    }

    public WorkOrder2 getWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(WorkOrder2 workOrder) {
        this.workOrder = workOrder;
        // Both statuses take the order's current value, so a task set up this way sends that
        // status in one call unless newStatus is changed afterwards.
        newStatus = workOrder.getStatus();
        oldStatus = workOrder.getStatus();
    }
}
