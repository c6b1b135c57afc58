/*
 * Fetches the document item list from the GetDocItemsForAll endpoint, sending only the device
 * code, and returns the JSONObject unparsed for the caller to read.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class DocItemsGateway {
    private Context context;

    public DocItemsGateway(Context context) {

        this.context = context;
    }

    public JSONObject execute() {
        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Docs.asmx/GetDocItemsForAll";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        // No filter or paging values are sent; the device code is the request's only parameter.
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        return sender.send(url, parameters, null, null, false);
    }

}
