/*
 * Attests a batch of tickets in one call: execute sends only the device code as a form pair, hands
 * the ticket ids to RequestSender under the name ticketIds, and turns the reply into an
 * AttestTicketsResult with WorkOrderIntParser.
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
import json.WorkOrderIntParser;
import results.AttestTicketsResult;

public class AttestTicketsGateway {

    private Context context;
    private List<Long> ticketIds;

    public AttestTicketsGateway(Context context, List<Long> ticketIds) {
        this.context = context;
        this.ticketIds = ticketIds;
    }

    public AttestTicketsResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/AttestTickets";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        // No ticket id is sent as a form pair; the whole selection is carried by the ticketIds
        // list.
        JSONObject response = sender.send(url, parameters, "ticketIds", ticketIds, false);
        return WorkOrderIntParser.parse(response);
    }

}
