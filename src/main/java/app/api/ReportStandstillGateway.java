/*
 * Reports a standstill on a ticket: the constructor stores the ticket id, fault code, function
 * group and hours, and execute replaces null texts with empty strings before posting all of them
 * and returning the raw JSONObject.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class ReportStandstillGateway {
     private Context context;
     long ticketId;
     String faultCode;
     String functionGroup;
     /**
      * Sent as String.valueOf text, so 1.5 goes out as "1.5" and 2 as "2.0".
      */
     double hours;
    public ReportStandstillGateway(Context context, long ticketId, String faultCode, String functionGroup, double hours) {
        this.context = context;
        this.ticketId = ticketId;
        this.faultCode = faultCode;
        this.functionGroup = functionGroup;
        this.hours = hours;
    }

    public JSONObject execute() {
        // A null fault code or function group is overwritten in the field itself, so the form
        // never carries null for either and later calls see the empty string.
        if(this.faultCode == null) faultCode = "";
        if(this.functionGroup == null) functionGroup = "";

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/ReportStandstillOnTicket";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("ticketId", String.valueOf(this.ticketId)));
        parameters.add(new BasicNameValuePair("faultCode", this.faultCode));
        parameters.add(new BasicNameValuePair("functionGroup", this.functionGroup));
        parameters.add(new BasicNameValuePair("hours", String.valueOf(this.hours)));

        return sender.send(url, parameters, null, null, false);
    }

}
