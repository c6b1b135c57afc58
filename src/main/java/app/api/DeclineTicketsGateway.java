/*
 * Declines several tickets at once: execute sends the device code as a form pair, passes the
 * ticket ids under the name ticketIds to RequestSender and maps the reply into a
 * DeclineTicketsResult with WorkOrderIdParser.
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
import json.WorkOrderIdParser;
import results.DeclineTicketsResult;

public class DeclineTicketsGateway {
    private Context context;
    private List<Long> ticketIds;

    public DeclineTicketsGateway(Context context, List<Long> ticketIds) {
        this.context = context;
        this.ticketIds = ticketIds;
    }

    public DeclineTicketsResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/DeclineTickets";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        // The request has the same shape as in AttestTicketsGateway; only the endpoint and the
        // parser differ.
        JSONObject response = sender.send(url, parameters, "ticketIds", ticketIds, false);
        return WorkOrderIdParser.parse(response);
    }
}
