/*
 * A DataEvent that fetches machine info as JSON through MachineInfoGateway and returns it from
 * getWorkLog. It passes the log id, type and note held in its fields. These come from the
 * four-argument constructor or from the setters. With the listener constructor the id starts at 0
 * and both strings at null, so the setters must run before execution.
 */
package app.task;

import android.content.Context;

import app.api.MachineInfoGateway;

import org.json.JSONObject;

public class LoadWorkLogTask extends DataEvent {

    private String logType;
    private String logNote;
    private long logId;
    JSONObject workLog;

    public LoadWorkLogTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    public LoadWorkLogTask(Context context, long logId, String logType, String logNote) {
        super(context);
        this.logId = logId;
        this.logType = logType;
        this.logNote = logNote;
    }

    @Override
    protected void process() {
        this.workLog = new MachineInfoGateway(context, logId, logType, logNote).getMachineInfo();
    }

    @Override
    protected void retry() {
        // Re-creates the task with the same id, type and note; the listener is not passed on.
        new LoadWorkLogTask(context, logId, logType, logNote).execute();
    }

    public JSONObject getWorkLog() {
        return workLog;
    }

    public void setLogNote(String logNote) {
        this.logNote = logNote;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }
}
