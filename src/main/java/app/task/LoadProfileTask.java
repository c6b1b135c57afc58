/*
 * A DataEvent whose process step fetches the S3 settings JSON through S3SettingsGateway and keeps
 * it for getProfile. retry builds and executes a new task from the context alone, without this
 * task's listener.
 */
package app.task;

import android.content.Context;

import app.api.S3SettingsGateway;

import org.json.JSONObject;

public class LoadProfileTask extends DataEvent {
    JSONObject profile;

    public LoadProfileTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public LoadProfileTask(Context context) {
        super(context);
    }

    @Override
    protected void process() {
        this.profile = new S3SettingsGateway(context).getS3Settings();
    }

    @Override
    protected void retry() {
        new LoadProfileTask(context).execute();
    }

    public JSONObject getProfile() {
        return profile;
    }
}
