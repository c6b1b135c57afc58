/*
 * Loads one ticket through the GetTicketWithFields method of the Tickets service and returns the
 * JSON reply unchanged. It sends the same userCode and ticketId pair as the plain ticket gateway.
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

public class TicketWithFieldsGateway {
    private Context context;
    private long ticketId;

    public TicketWithFieldsGateway(Context context, long ticketId) {
        this.context = context;
        this.ticketId = ticketId;
    }

    public JSONObject getTicketWithFields() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetTicketWithFields";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // The long id becomes decimal text, so ticket 1234 is sent as "1234". userCode is always
        // the first pair and ticketId the second.
        qParams.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        return requestSender.send(url, qParams, null, null, false);
    }
}
