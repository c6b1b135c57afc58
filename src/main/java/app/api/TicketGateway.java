/*
 * Loads a single ticket by id from the Tickets service and returns the raw JSON reply. It calls
 * GetTicket with the same userCode and ticketId parameters that the with-fields gateway sends.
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

public class TicketGateway {
    private Context context;
    private long ticketId;

    public TicketGateway(Context context, long ticketId) {
        this.context = context;
        this.ticketId = ticketId;
    }


    /**
     * A new RequestSender and parameter list are built on every call, so repeated calls share no
     * state besides the stored ticketId and context.
     */
    public JSONObject getTicket() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetTicket";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        return requestSender.send(url, qParams, null, null, false);
    }

}
