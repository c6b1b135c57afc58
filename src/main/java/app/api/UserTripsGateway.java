/*
 * Posts the device code and a date range formatted with DateFormatter to the user trips endpoint,
 * and parses the reply with TripParser into the same TripData type that the machine trip query
 * returns.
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

/**
 * Fetches trips for the device's user over a date range. Unlike TelbeNoGateway, it has no
 * machine or module filter.
 */
public class UserTripsGateway {

    private Context context;
    private Date startDate;
    /**
     * Both ends of the range are stored as passed, not copied, and are formatted only when execute
     * runs.
     */
    private Date endDate;

    public UserTripsGateway(Context context, Date startDate, Date endDate) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public TripData execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/GetTripsForUser";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("startLocalDate", DateFormatter.format(startDate)));
        // The bounds go out under the startLocalDate and endLocalDate keys; nothing here checks
        // that the start comes before the end.
        parameters.add(new BasicNameValuePair("endLocalDate", DateFormatter.format(endDate)));

        JSONObject response = sender.send(url, parameters, null, null, false);

        return TripParser.parse(response);
    }

}
