/*
 * Deletes one file attached to a ticket by its file id, posting the id and device code and
 * returning the raw JSONObject from RequestSender.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class DeleteTicketFileGateway {
    private Context context;
    private long ticketFileId;

    public DeleteTicketFileGateway(Context context, long ticketFileId) {

        this.context = context;
        this.ticketFileId = ticketFileId;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/DeleteTicketFile";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // This is the file's own id, not the ticket id; String.valueOf turns it into plain decimal
        // text such as "1234".
        parameters.add(new BasicNameValuePair("ticketFileId", String.valueOf(ticketFileId)));

        return sender.send(url, parameters, null, null, false);
    }

}
