/*
 * Runs DocItemsGateway's execute and keeps the returned JSONObject for getResult; startTask
 * executes a fresh copy of the task rather than this instance.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.DocItemsGateway;

public class FetchAssetsTask extends DataEvent{

    public FetchAssetsTask(final Context context){
        super(context);
    }

    JSONObject result;

    @Override
    protected void runInBackground() {
        result = new DocItemsGateway(context).execute();
    }

    @Override
    protected void startTask() {
        FetchAssetsTask event = new FetchAssetsTask(context);
        final Void[] voids = {};
        event.execute(voids);
    }

    public JSONObject getResult() {
        return result;
    }
}
