/*
 * Sends a ticket work update to the Tickets service with caller-built parameters. The reply is
 * turned into a WorkOrderBooleanResult by WorkOrderBooleanParser.
 */
package app.api;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import results.WorkOrderBooleanResult;
import json.WorkOrderBooleanParser;

public class UpdateTicketWorkGateway {

    private Context context;
    List<NameValuePair> params;

    public UpdateTicketWorkGateway(Context context, List<NameValuePair> params) {
        this.context = context;
        this.params = params;
    }

    public WorkOrderBooleanResult updateTicketWork() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/UpdateTicketWork";
        // userCode is added to the list passed to the constructor, not to a copy, so a second call
        // on the same gateway adds a second userCode pair.
        params.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        return WorkOrderBooleanParser.parse(requestSender.send(url, params, null, null, false));
    }
}
