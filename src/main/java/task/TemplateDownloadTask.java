/*
 * Fetches the user's ticket templates on a background run and keeps the reply for getResult.
 * startTask executes a new TemplateDownloadTask built from the same context, so the reply lands in
 * that new object's result.
 */
package task;

import android.content.Context;

import app.api.UserTemplatesGateway;
import app.task.DataEvent;
import results.UserTemplatesResult;

/**
 * Loads the user's ticket templates (Tickets.asmx/GetUserTemplates) with their fields.
 */
public class TemplateDownloadTask extends DataEvent {

    private UserTemplatesResult result;

    public TemplateDownloadTask(Context context) {
        super(context);
    }

    @Override
    protected void runInBackground() {
        result = new UserTemplatesGateway(context).execute();
    }

    @Override
    protected void startTask() {
        new TemplateDownloadTask(context).execute();
    }

    public UserTemplatesResult getResult() {
        return result;
    }
}
