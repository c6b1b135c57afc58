/*
 * Queries the Trips service for the current button state of one machine and returns the JSON reply
 * unparsed. It sends userCode from the device id and the machineId given at construction.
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

public class MachineButtonStateGateway {

    private Context context;

    /**
     * The machine id is fixed for each instance, so asking about a different machine needs a new
     * gateway.
     */
    private long machineId;

    public MachineButtonStateGateway(Context context, long machineId) {
        this.context = context;
        this.machineId = machineId;
    }

    public JSONObject getMachineButtonState() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/GetCurrentMachineButtonState";
        List<NameValuePair> qParams = new ArrayList<>();
        qParams.add((new BasicNameValuePair("userCode", AppState.getDeviceId())));
        // The id is sent as decimal text, so machineId 17 goes out as "17".
        qParams.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        return requestSender.send(url, qParams, null, null, false);
    }
}
