/*
 * Asks the Tickets service for the function group list and returns the raw JSON reply from
 * RequestSender.send without parsing it. The only parameter sent is userCode, taken from the
 * device id.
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

public class FunctionGroupListGateway {
    private Context context;

    public FunctionGroupListGateway(Context context) {
        this.context = context;
    }

    public JSONObject getFunctionGroupList() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetFunctionGroupList";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // No named list goes in the third and fourth arguments, unlike the ticket status and trip
        // type updates, which attach id lists there.
        return requestSender.send(url, qParams, null, null, false);
    }
}
