/*
 * Fetches information about one machine over a time window from the Machine service and returns
 * the JSON reply unparsed. The machine id and both window bounds are fixed at construction, and
 * each call to getMachineInfo sends the same four parameters.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class MachineInfoGateway {
    private Context context;
    private long machineId;
    /**
     * Both bounds are kept as text and passed through unchanged, so the caller must supply them in
     * the form the service expects. No parsing or validation happens here.
     */
    private String startTime;
    private String endTime;

    public MachineInfoGateway(Context context, long machineId, String startTime, String endTime) {
        this.context = context;
        this.machineId = machineId;
        this.startTime = startTime;
        this.endTime = endTime;
    }


    public JSONObject getMachineInfo() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Machine.asmx/GetMachineInfo";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        qParams.add(new BasicNameValuePair("startTime", startTime));
        qParams.add(new BasicNameValuePair("endTime", endTime));
        return requestSender.send(url, qParams, null, null, false);
    }
}
