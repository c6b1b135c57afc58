/*
 * Deletes several ticket work entries in one call: execute sends the device code as a form pair,
 * passes the work ids under the name ticketWorkIds and returns the reply parsed by
 * WorkOrderCountParser as a DeleteTicketWorksResult.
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
import json.WorkOrderCountParser;
import results.DeleteTicketWorksResult;

public class DeleteTicketWorksGateway {
    private Context context;
    private List<Long> ticketWorkIds;

    public DeleteTicketWorksGateway(Context context, List<Long> ticketWorkIds) {
        this.context = context;
        this.ticketWorkIds = ticketWorkIds;
    }

    public DeleteTicketWorksResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/DeleteTicketWorks";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        // Only the work ids say what is deleted; no ticket id is sent.
        JSONObject response = sender.send(url, parameters, "ticketWorkIds", ticketWorkIds, false);

        return WorkOrderCountParser.parse(response);
    }
}
