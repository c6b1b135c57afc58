/*
 * Requests the document items of one machine from the Docs service and keeps the JSON reply.
 * process reads machineId when it runs, so setMachineId must be called first. An id that was never
 * set is sent as "0". The device id from AppState goes along as userCode, and getResult is null
 * until process has run.
 */
package n6;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.task.DataEvent;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

/**
 * Loads the documents of one machine (Docs.asmx/GetDocItemsForSpecific) and keeps the raw reply,
 * which json.DocumentListParser reads.
 */
public class MachineStatusTask extends DataEvent {

    private long machineId;
    private JSONObject result;

    public MachineStatusTask(Context context) {
        super(context);
    }

    @Override
    protected void process() {
        String url = AppState.getAccountId(context) + "/ExternalServices/Docs.asmx/GetDocItemsForSpecific";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // The id is sent as decimal text, so 1234 becomes "1234".
        parameters.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        result = new RequestSender().send(url, parameters, null, null, false);
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    public JSONObject getResult() {
        return result;
    }
}
