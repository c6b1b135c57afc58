/*
 * Fetches the tickets worked with between two dates in the background and keeps the raw reply for
 * getResult. Both dates must be set before execute.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import java.util.Date;

import app.api.TicketsWorkedWithDuringPeriodGateway;

/**
 * Loads the tickets worked with between two dates (Tickets.asmx/GetTicketsWorkedWithDuringPeriod);
 * the reply's "d" holds them.
 */
public class TicketsForPeriodTask extends DataEvent {

    private Date startDate;
    private Date endDate;
    private JSONObject result;

    public TicketsForPeriodTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    protected void runInBackground() {
        // Both dates go to the gateway as they are; their order is not checked here.
        result = new TicketsWorkedWithDuringPeriodGateway(context, startDate, endDate).getTicketsWorkedWithDuringPeriod();
    }

    @Override
    protected void startTask() {
        // A retry builds a new task, since an AsyncTask instance runs only once.
        TicketsForPeriodTask task = new TicketsForPeriodTask(context, listener);
        task.setStartDate(startDate);
        task.setEndDate(endDate);
        task.execute();
    }

    /**
     * Set only after a run that did not throw; no notifyCompleted override exists, so the reply's
     * content is not checked before success is reported.
     */
    public JSONObject getResult() {
        return result;
    }
}
