/*
 * Creates a machine ticket from form pairs the caller prepares: execute adds the device code,
 * posts the list and parses the reply with TicketParser into a CreateTicketResult.
 */
package app.api;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import json.TicketParser;
import results.CreateTicketResult;

public class CreateMachineTicketGateway {
    private Context context;
    List<NameValuePair> params;

    public CreateMachineTicketGateway(Context context, List<NameValuePair> params) {
        this.context = context;
        this.params = params;
    }

    public CreateTicketResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/CreateMachineTicket";

        // Appends to the caller's own list, not a copy, so that list must accept add and holds the
        // userCode pair afterwards.
        params.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        JSONObject response = sender.send(url, params, null, null, false);
        return TicketParser.parse(response);
    }
}
