/*
 * A DataEvent that calls MapTicketForProjectGateway with a session id and key and keeps the
 * returned JSON for getSession. The one-argument constructor leaves the id at 0 and the key null,
 * so setSessionId and setSessionKey must be called before execution. retry executes a new task
 * carrying the same id and key.
 */
package app.task;

import android.content.Context;

import app.api.MapTicketForProjectGateway;

import org.json.JSONObject;

public class LoadWorkSessionTask extends DataEvent {

    private String sessionKey;
    private long sessionId;
    JSONObject session;

    public LoadWorkSessionTask(Context context) {
        super(context);
    }

    public LoadWorkSessionTask(Context context, long sessionId, String sessionKey) {
        super(context);
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
    }

    @Override
    protected void process() {
        // The gateway reads sessionId and sessionKey at the moment process runs, so setter calls
        // made before that take effect.
        this.session = new MapTicketForProjectGateway(context, sessionId, sessionKey).getMapTicketForProject();
    }

    @Override
    protected void retry() {
        new LoadWorkSessionTask(context, sessionId, sessionKey).execute();
    }

    public JSONObject getSession() {
        return session;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
