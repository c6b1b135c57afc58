/*
 * Sends a machine ticket update to the Tickets service using a parameter list built by the caller.
 * The reply is parsed by WorkOrderFlagParser into a WorkOrderFlagResult.
 */
package app.api;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import results.WorkOrderFlagResult;
import json.WorkOrderFlagParser;

public class UpdateMachineTicketGateway {

    private Context context;
    List<NameValuePair> params;

    public UpdateMachineTicketGateway(Context context, List<NameValuePair> params) {
        this.context = context;
        this.params = params;
    }

    public WorkOrderFlagResult updateMachineTicket() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/UpdateMachineTicket";
        // userCode is appended to the caller's own list, not a copy, so the list must be mutable
        // and grows by one pair on each call.
        params.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        return WorkOrderFlagParser.parse(requestSender.send(url, params, null, null, false));
    }
}
