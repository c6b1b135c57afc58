/*
 * A DataEvent that loads the fault code list as JSON through FaultCodeListGateway in process and
 * returns it from getSummary, which is null before then. retry executes a new task built from the
 * context alone, without the listener.
 */
package app.task;

import android.content.Context;

import app.api.FaultCodeListGateway;

import org.json.JSONObject;

public class LoadSummaryTask extends DataEvent {
    JSONObject summary;

    public LoadSummaryTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public LoadSummaryTask(Context context) {
        super(context);
    }

    @Override
    protected void process() {
        this.summary = new FaultCodeListGateway(context).getFaultCodeList();
    }

    @Override
    protected void retry() {
        new LoadSummaryTask(context).execute();
    }

    public JSONObject getSummary() {
        return summary;
    }
}
