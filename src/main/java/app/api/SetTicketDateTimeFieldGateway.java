/*
 * Writes one date-time field of a ticket, turning the Date into text with DateFormatter before
 * posting it with the ticket id, field name and device code, and returns the raw JSONObject.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.util.DateFormatter;
import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class SetTicketDateTimeFieldGateway {
    private Context context;
    private long ticketId;
    private String fieldName;
    /**
     * Stored as passed, not copied, so changes the caller makes to this Date before execute runs
     * change what is sent.
     */
    private Date value;

    public SetTicketDateTimeFieldGateway(Context context, long ticketId, String fieldName, Date value) {
        this.context = context;
        this.ticketId = ticketId;
        this.fieldName = fieldName;
        this.value = value;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/SetTicketFieldDateTimeValue";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        parameters.add(new BasicNameValuePair("fieldName", fieldName));
        // Formatting happens at send time rather than in the constructor, so the Date is read only
        // when execute runs.
        parameters.add(new BasicNameValuePair("value", DateFormatter.format(value)));

        return sender.send(url, parameters, null, null, false);
    }

}
