/*
 * Writes one boolean field of a ticket: execute posts the ticket id, field name and value with the
 * device code and returns the raw JSONObject; sibling gateways handle the int, double and
 * date-time field types.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class SetTicketBooleanFieldGateway {
    private Context context;
    private long ticketId;
    private String fieldName;
    private boolean value;

    public SetTicketBooleanFieldGateway(Context context, long ticketId, String fieldName, boolean value) {
        this.context = context;
        this.ticketId = ticketId;
        this.fieldName = fieldName;
        this.value = value;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        // Each value type has its own endpoint; this one receives the value as boolean text.
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/SetTicketFieldBooleanValue";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        parameters.add(new BasicNameValuePair("fieldName", fieldName));
        // String.valueOf on a primitive boolean gives the lowercase text "true" or "false".
        parameters.add(new BasicNameValuePair("value", String.valueOf(value)));

        return sender.send(url, parameters, null, null, false);
    }

}
