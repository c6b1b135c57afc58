/*
 * A DataEvent that loads the function group list as JSON through FunctionGroupListGateway in
 * process and returns it from getDetail, which is null before then. retry executes a fresh task
 * from the context alone, without the listener.
 */
package app.task;

import android.content.Context;

import app.api.FunctionGroupListGateway;

import org.json.JSONObject;

public class LoadTicketDetailTask extends DataEvent {
    JSONObject detail;

    public LoadTicketDetailTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public LoadTicketDetailTask(Context context) {
        super(context);
    }

    @Override
    protected void process() {
        this.detail = new FunctionGroupListGateway(context).getFunctionGroupList();
    }

    @Override
    protected void retry() {
        new LoadTicketDetailTask(context).execute();
    }

    public JSONObject getDetail() {
        return detail;
    }
}
