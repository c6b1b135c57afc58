/*
 * A DataEvent that fetches a ticket's files as JSON through TicketFilesGateway using stopId and
 * returns them from getStop. The listener constructor leaves stopId at 0, so setStopId must be
 * called before the task runs. retry executes a new task with the same id but without the
 * listener.
 */
package app.task;

import android.content.Context;

import app.api.TicketFilesGateway;

import org.json.JSONObject;

public class LoadStopTask extends DataEvent {
    long stopId;
    JSONObject stop;

    public LoadStopTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public LoadStopTask(Context context, long stopId) {
        super(context);
        this.stopId = stopId;
    }

    @Override
    protected void process() {
        this.stop = new TicketFilesGateway(context, stopId).getTicketFiles();
    }

    @Override
    protected void retry() {
        new LoadStopTask(context, stopId).execute();
    }

    public JSONObject getStop() {
        return stop;
    }

    public void setStopId(long stopId) {
        this.stopId = stopId;
    }

}
