/*
 * Writes one floating-point field of a ticket by posting the ticket id, field name, value and
 * device code, and returns the raw JSONObject.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class SetTicketDoubleFieldGateway {
    private Context context;
    private long ticketId;
    private String fieldName;
    private double value;

    public SetTicketDoubleFieldGateway(Context context, long ticketId, String fieldName, double value) {
        this.context = context;
        this.ticketId = ticketId;
        this.fieldName = fieldName;
        this.value = value;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/SetTicketFieldDoubleValue";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        parameters.add(new BasicNameValuePair("fieldName", fieldName));
        // For finite values String.valueOf(double) always includes a decimal point and switches to
        // exponent form outside 0.001 up to 10 million: 3 becomes "3.0", 12500000 becomes "1.25E7"
        // and 0.0001 becomes "1.0E-4".
        parameters.add(new BasicNameValuePair("value", String.valueOf(value)));

        return sender.send(url, parameters, null, null, false);
    }

}
