/*
 * Fetches the fault code list from the Tickets service and returns the JSON object from
 * RequestSender.send as it is, without parsing it. The only query parameter is userCode, which
 * comes from AppState.getDeviceId().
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

public class FaultCodeListGateway {
    private Context context;

    public FaultCodeListGateway(Context context) {
        this.context = context;
    }

    public JSONObject getFaultCodeList() {
        RequestSender requestSender = new RequestSender();
        // The account id from AppState is the leading part of the URL, so the request target
        // follows whichever account the context resolves to.
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetFaultCodeList";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        return requestSender.send(url, qParams, null, null, false);
    }
}
