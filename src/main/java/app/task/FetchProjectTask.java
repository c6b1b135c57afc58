/*
 * Runs DeleteTicketFileGateway with projectId and keeps the returned JSONObject in the
 * package-private result field, which has no getter here. projectId is 0 after the listener
 * constructor until setProjectId is called; startTask executes a new task built from it.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.DeleteTicketFileGateway;

public class FetchProjectTask extends DataEvent{

    public FetchProjectTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public FetchProjectTask(final Context context, final long projectId){
        super(context);
        this.projectId = projectId;
    }

    JSONObject result;

    private long projectId;


    @Override
    protected void runInBackground() {
        result = new DeleteTicketFileGateway(context, projectId).execute();
    }

    @Override
    protected void startTask() {
        FetchProjectTask event = new FetchProjectTask(context, projectId);
        final Void[] voids = {};
        event.execute(voids);
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
