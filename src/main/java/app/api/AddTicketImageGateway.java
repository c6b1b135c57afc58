/*
 * Uploads one Base64 image to a ticket: the constructor only stores its six arguments, and execute
 * turns them into form pairs, posts them through a new RequestSender and returns the JSONObject it
 * gets back without parsing it.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class AddTicketImageGateway {
    private Context context;
    private long ticketId;
    private String externalPath;
    private String description;
    /**
     * Holds image bytes already encoded as Base64 text; execute sends this text unchanged as one
     * form value.
     */
    private String base64Data;
    private String category;

    public AddTicketImageGateway(Context context, long ticketId, String base64Data, String description, String externalPath, String category) {

        this.context = context;
        this.ticketId = ticketId;
        this.base64Data = base64Data;
        this.description = description;
        this.externalPath = externalPath;
        this.category = category;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        // The target address is the string from AppState.getAccountId(context) with the service
        // path appended.
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/AddTicketImage";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(ticketId)));
        parameters.add(new BasicNameValuePair("description", description));
        parameters.add(new BasicNameValuePair("base64Data", base64Data));
        parameters.add(new BasicNameValuePair("externalPath", externalPath));
        parameters.add(new BasicNameValuePair("category", category));

        // No list name or list is passed, so only the six form pairs go out.
        return sender.send(url, parameters, null, null, false);
    }

}
