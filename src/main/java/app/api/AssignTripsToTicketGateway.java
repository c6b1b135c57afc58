/*
 * Links a list of trips to one ticket: execute sends the ticket id and device code as form pairs,
 * passes the trip ids to RequestSender as a named list, and converts the reply into an
 * AssignTripsResult with WorkOrderPresenceParser.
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
import json.WorkOrderPresenceParser;
import results.AssignTripsResult;

public class AssignTripsToTicketGateway {
    private Context context;
    private long ticketId;
    private List<Long> tripIds;

    /**
     * The trip id list comes before the ticket id here, the reverse of the field order, so check
     * the order at each call site.
     */
    public AssignTripsToTicketGateway(Context context, List<Long> tripIds, long ticketId) {
        this.context = context;
        this.tripIds = tripIds;
        this.ticketId = ticketId;
    }

    public AssignTripsResult execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/AssignTripsToTicket";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));

        // The trip ids go to RequestSender under the name tripIds, separate from the form pairs.
        JSONObject response = sender.send(url, parameters, "tripIds", tripIds, false);

        return WorkOrderPresenceParser.parse(response);
    }
}
