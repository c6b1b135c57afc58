/*
 * Writes one integer field of a ticket by posting the ticket id, field name, value and device
 * code, and returns the raw JSONObject.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class SetTicketIntFieldGateway {
    private Context context;
    private long ticketId;
    private String fieldName;
    private int value;

    public SetTicketIntFieldGateway(Context context, long ticketId, String fieldName, int value) {
        this.context = context;
        this.ticketId = ticketId;
        this.fieldName = fieldName;
        this.value = value;
    }

    /**
     * The request shape matches the boolean, double and date-time field gateways; only the
     * endpoint path and the value conversion differ.
     */
    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/SetTicketFieldIntValue";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        parameters.add(new BasicNameValuePair("fieldName", fieldName));
        // A 32-bit int sent as plain decimal text, so -3 goes out as "-3" with no grouping or
        // decimal point.
        parameters.add(new BasicNameValuePair("value", String.valueOf(value)));

        return sender.send(url, parameters, null, null, false);
    }

}
