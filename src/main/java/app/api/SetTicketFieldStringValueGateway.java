/*
 * Writes one string field of a ticket through the Tickets service. The ticket id, field name and
 * value are captured at construction and sent with userCode on each call, and the service's JSON
 * reply is returned as it is.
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

public class SetTicketFieldStringValueGateway {

    private Context context;
    private long ticketId;
    private String fieldName;
    /**
     * The value is passed through as given. Unlike the Object-valued gateway, no toString
     * conversion happens, so it reaches BasicNameValuePair unconverted.
     */
    private String value;

    public SetTicketFieldStringValueGateway(Context context, long ticketId, String fieldName, String value) {
        this.context = context;
        this.ticketId = ticketId;
        this.fieldName = fieldName;
        this.value = value;
    }

    public JSONObject setTicketFieldStringValue() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/SetTicketFieldStringValue";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        qParams.add(new BasicNameValuePair("fieldName", fieldName));
        qParams.add(new BasicNameValuePair("value", value));
        return requestSender.send(url, qParams, null, null, false);
    }
}
