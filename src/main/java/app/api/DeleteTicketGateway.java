/*
 * Deletes a whole ticket: execute posts its id with the device code and returns the unparsed
 * JSONObject, so any check of the result is left to the caller.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class DeleteTicketGateway {

    private Context context;
    private long ticketId;

    public DeleteTicketGateway(Context context, long ticketId) {
        this.context = context;
        this.ticketId = ticketId;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/DeleteTicket";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // The long id is sent as decimal text; an id of 0 goes out as "0", since nothing here
        // checks it.
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        return sender.send(url, parameters, null, null, false);
    }
}
