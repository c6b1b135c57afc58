/*
 * Fetches one machine's information for a time window through MachineInfoGateway and keeps the
 * reply for reading afterwards. process reads the three fields when it runs, so the setters must
 * be called before it; getResult returns null until then.
 */
package n6;

import android.content.Context;

import org.json.JSONObject;

import app.api.MachineInfoGateway;
import app.task.DataEvent;
import app.task.RequestListener;

/**
 * Loads one machine's information for a time window (Machine.asmx/GetMachineInfo) and keeps the raw
 * reply.
 */
public class MachineInfoTask extends DataEvent {

    private long machineId;
    private String fromDate;
    private String toDate;
    private JSONObject result;

    public MachineInfoTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    @Override
    protected void process() {
        // An id that was never set goes to the gateway as 0, and unset dates go as null.
        result = new MachineInfoGateway(context, machineId, fromDate, toDate).getMachineInfo();
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public JSONObject getResult() {
        return result;
    }
}
