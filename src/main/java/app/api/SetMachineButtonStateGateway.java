/*
 * Sets the current button state of one machine by posting the machine id, the state text and the
 * device code to the trips service, and returns the raw JSONObject.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class SetMachineButtonStateGateway {
    
    private Context context;
    private long machineId;
    /**
     * Free text sent unchanged; no set of allowed values is checked here.
     */
    private String state;

    public SetMachineButtonStateGateway(Context context, long machineId, String state) {
        this.context = context;
        this.machineId = machineId;
        this.state = state;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/SetCurrentMachineButtonState";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // The machine id is sent as decimal text, for example 42 as "42".
        parameters.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        parameters.add(new BasicNameValuePair("state", state));

        return sender.send(url, parameters, null, null, false);
    }

}
