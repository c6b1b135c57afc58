/*
 * Passes endpoint, body and token to SendReportAsEmailGateway and keeps the returned JSONObject
 * for getResult.
 */
package app.task;

import android.content.Context;

import org.json.JSONObject;

import app.api.SendReportAsEmailGateway;

public class JsonRequestTask extends DataEvent {

    private String endpoint;
    private String body;
    private String token;

    /**
     * Leaves endpoint, body and token null. Fill them with the setters before startTask, which
     * copies them into a new task and executes it.
     */
    public JsonRequestTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public JsonRequestTask(Context context, String endpoint, String body, String token){
        super(context);
        this.endpoint = endpoint;
        this.body = body;
        this.token = token;
    }

    JSONObject result;

    @Override
    protected void runInBackground() {
        // Unlike the tasks that override notifyCompleted, this class does not test result; callers
        // read the outcome through getResult.
        result =
                new SendReportAsEmailGateway(context, endpoint, body, token)
                        .execute();
    }

    @Override
    protected void startTask() {
        JsonRequestTask event = new JsonRequestTask(context, endpoint, body, token);
        final Void[] voids = {};
        event.execute(voids);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject getResult() {
        return result;
    }
}
