/*
 * Sends a standstill report for a ticket in the background. The four setters fill the request and
 * must all be called before execute. Success is decided from the server's reply after a run that
 * did not throw.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.ReportStandstillGateway;

/**
 * Reports a standstill on a ticket (Tickets.asmx/ReportStandstillOnTicket): its fault code,
 * function group and hours. It succeeds when the server answers true.
 */
public class ReportStandstillTask extends DataEvent {

    private long ticketId;
    private String faultCode;
    private String functionGroup;
    private double hours;
    private JSONObject result;

    public ReportStandstillTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setFunctionGroup(String functionGroup) {
        this.functionGroup = functionGroup;
    }

    /**
     * Hours are sent as given; nothing here checks the range.
     */
    public void setHours(double hours) {
        this.hours = hours;
    }

    @Override
    protected void runInBackground() {
        result = new ReportStandstillGateway(context, ticketId, faultCode, functionGroup, hours).execute();
    }

    @Override
    protected void startTask() {
        // A finished AsyncTask cannot run again, so the retry copies every request field into a
        // new task.
        ReportStandstillTask task = new ReportStandstillTask(context, listener);
        task.setTicketId(ticketId);
        task.setFaultCode(faultCode);
        task.setFunctionGroup(functionGroup);
        task.setHours(hours);
        task.execute();
    }

    @Override
    protected void notifyCompleted() {
        // optBoolean yields false when "d" is missing or not true, so {"d":true} succeeds while
        // {"d":false} or {} ends as failure.
        if (result == null || !result.optBoolean("d"))
            notifyFailed();
        else
            super.notifyCompleted();
    }
}
