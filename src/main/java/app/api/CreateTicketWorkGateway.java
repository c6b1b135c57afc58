/*
 * Records work on a ticket from caller-built form pairs: execute adds the device code, posts them
 * and turns the reply into a CreateTicketWorkResult with TicketWorkParser.
 */
package app.api;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import json.TicketWorkParser;
import results.CreateTicketWorkResult;

public class CreateTicketWorkGateway {
    private Context context;
    List<NameValuePair> params;

    public CreateTicketWorkGateway(Context context, List<NameValuePair> params) {
        this.context = context;
        this.params = params;
    }

    public CreateTicketWorkResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/CreateTicketWork";

        // The pair goes into the caller's list itself, so that list must be mutable and still
        // holds the userCode pair after the call.
        params.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        JSONObject response = sender.send(url, params, null, null, false);
        return TicketWorkParser.parse(response);
    }
}
