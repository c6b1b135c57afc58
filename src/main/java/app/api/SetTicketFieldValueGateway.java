/*
 * Sets a ticket field to a value of any type through the Tickets service and returns the JSON
 * reply. The value is turned into text by its own toString before it is sent.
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

public class SetTicketFieldValueGateway {

    private Context context;
    private long ticketId;
    private String fieldName;
    /**
     * The value must be non-null when setTicketFieldValue runs, because value.toString() is called
     * on it and a null value would throw NullPointerException.
     */
    private Object value;

    public SetTicketFieldValueGateway(Context context, long ticketId, String fieldName, Object value) {
        this.context = context;
        this.ticketId = ticketId;
        this.fieldName = fieldName;
        this.value = value;
    }

    public JSONObject setTicketFieldValue() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/SetTicketFieldValue";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        qParams.add(new BasicNameValuePair("fieldName", fieldName));
        // What is sent is whatever toString yields: Integer 5 gives "5" and Boolean true gives
        // "true".
        qParams.add(new BasicNameValuePair("value", value.toString()));
        return requestSender.send(url, qParams, null, null, false);
    }
}
