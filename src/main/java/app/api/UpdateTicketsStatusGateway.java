/*
 * Sets one numeric status on several tickets at once through the Tickets service. The reply is
 * parsed by WorkOrderNumberParser into a WorkOrderNumberResult.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import results.WorkOrderNumberResult;
import json.WorkOrderNumberParser;

public class UpdateTicketsStatusGateway {

    private Context context;

    private List<Long> ticketIds;
    private int newStatus;

    public UpdateTicketsStatusGateway(Context context, List<Long> ticketIds, int newStatus) {
        this.context = context;
        this.ticketIds = ticketIds;
        this.newStatus = newStatus;
    }

    public WorkOrderNumberResult updateTicketsStatus() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/UpdateTicketsStatus";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("newStatus", String.valueOf(newStatus)));
        // The ids do not go into the query pairs; they are handed to send as a separate list under
        // the name "ticketIds". userCode and newStatus travel as ordinary pairs, so newStatus 3 is
        // sent as "3".
        return WorkOrderNumberParser.parse(requestSender.send(url, qParams, "ticketIds", ticketIds, false));
    }
}
