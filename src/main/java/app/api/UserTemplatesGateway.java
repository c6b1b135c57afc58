/*
 * Fetches the templates available to the device's user by posting only the device code, and parses
 * the reply into a UserTemplatesResult with TemplateParser.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import json.TemplateParser;
import results.UserTemplatesResult;

public class UserTemplatesGateway {
    private Context context;

    public UserTemplatesGateway(Context context) {
        this.context = context;
    }

    public UserTemplatesResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetUserTemplates";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        // No parameter besides the device code is sent, so the result depends only on the device
        // and the account address.
        JSONObject response = sender.send(url, parameters, null, null, false);

        return TemplateParser.parse(response);
    }
}
