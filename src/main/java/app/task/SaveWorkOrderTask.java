/*
 * Creates a ticket from a WorkOrder2 through CreateTicketFromTemplateGateway, sending the order's
 * fields as name-value pairs together with a token and a list of FilterCondition attachments.
 * buildParams turns the order into pairs, runInBackground sends them and keeps the
 * CreateTicketResult, and notifyCompleted calls notifyFailed when that result is null or
 * unsuccessful.
 */
package app.task;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.api.CreateTicketFromTemplateGateway;
import app.model2.FilterCondition;
import app.model2.WorkOrder2;
import results.CreateTicketResult;

public class SaveWorkOrderTask extends DataEvent {

    private CreateTicketResult result;
    private WorkOrder2 workOrder;
    private ArrayList<FilterCondition> attachments;
    private String token;

    /**
     * Leaves workOrder, attachments and token null. buildParams dereferences workOrder, so
     * setWorkOrder must be called before the task runs.
     */
    public SaveWorkOrderTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public SaveWorkOrderTask(Context context, WorkOrder2 workOrder, ArrayList<FilterCondition> attachments, String token) {
        super(context);
        this.workOrder = workOrder;
        this.attachments = attachments;
        this.token = token;
    }

    private List<NameValuePair> buildParams() {

        Date uDate = workOrder.getDueUserTime();
        boolean dueUserTimeIsValid = true;
        // A missing due time is replaced by the current time and sent with isDueUserTimeValid
        // false.
        if (workOrder.isDueUserTimeMissing()) {
            uDate = new Date();
            dueUserTimeIsValid = false;
        }

        // Formats locally in the device's default time zone, unlike ChangeStatusTask, which uses
        // DateFormatter; five past two in the afternoon gives 14:05:00 as the time part.
        DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String uDateStr = dateTimeFormat.format(uDate);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("summary", workOrder.getSummary()));
        params.add(new BasicNameValuePair("description", workOrder.getDescription()));
        params.add(new BasicNameValuePair("isDueUserTimeValid", String.valueOf(dueUserTimeIsValid)));
        params.add(new BasicNameValuePair("dueUserTime", uDateStr));
        params.add(new BasicNameValuePair("priority", String.valueOf(workOrder.getPriority())));
        // No ticketId pair is sent, and the status goes under the key status rather than
        // newStatus.
        params.add(new BasicNameValuePair("status", String.valueOf(workOrder.getStatus())));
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
        result = new CreateTicketFromTemplateGateway(context, buildParams(), token, attachments).execute();
    }

    @Override
    protected void startTask() {
        // The copy runs with the current fields, and the CreateTicketResult it gets stays on the
        // copy rather than this instance.
        final Void[] voids = {};
        new SaveWorkOrderTask(context, workOrder, attachments, token).execute(voids);
    }

    public void setWorkOrder(WorkOrder2 workOrder) {
        this.workOrder = workOrder;
    }

    public void setAttachments( ArrayList<FilterCondition>  attachments) {
        this.attachments = attachments;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CreateTicketResult getResult() {
        return result;
    }
}
