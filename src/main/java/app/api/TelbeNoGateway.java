/*
 * Fetches the trips of one machine within a date range: execute formats both Date values with
 * DateFormatter, adds the module filter only when one is set, posts the pairs with the device code
 * and parses the reply into TripData with TripParser.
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
import json.TripParser;
import data.TripData;

public class TelbeNoGateway {
    private Context context;
    private String module;
    private Date startDate;
    private Date endDate;
    private long machineId;

    /**
     * The dates come before the machine id and the module comes last, an order that differs from
     * the fields, so check the order at each call site.
     */
    public TelbeNoGateway(Context context, Date startDate, Date endDate, long machineId, String module) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.machineId = machineId;
        this.module = module;
    }

    public TripData execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/GetTripsForMachine";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        parameters.add(new BasicNameValuePair("startLocalDate", DateFormatter.format(startDate)));
        parameters.add(new BasicNameValuePair("endLocalDate", DateFormatter.format(endDate)));
        // Null and empty module both leave the pair out, so the request carries no module key
        // rather than an empty one; "abc" adds module=abc.
        if (module != null && !module.isEmpty()) {
            parameters.add(new BasicNameValuePair("module", module));
        }

        JSONObject response = sender.send(url, parameters, null, null, false);

        return TripParser.parse(response);
    }

}
