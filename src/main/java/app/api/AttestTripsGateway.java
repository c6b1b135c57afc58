/*
 * Attests a batch of trips: execute logs the request address, sends the device code as the only
 * form pair with the trip ids under the name tripIds, and returns the reply parsed by
 * AttestTripsParser as a CountHolder.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import app.model2.CountHolder;
import json.AttestTripsParser;

public class AttestTripsGateway {
    private Context context;
    /**
     * Declared as ArrayList rather than List, so callers must pass that concrete type.
     */
    private ArrayList<Long> tripIds;

    public AttestTripsGateway(Context context, ArrayList<Long> tripIds) {
        this.context = context;
        this.tripIds = tripIds;
    }

    public CountHolder execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/AttestTrips";

        // Writes the full address to the Android info log on every call.
        Log.i("___AttestTripsGateway -attestTrips", "URL:" + url);

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        AppState.getDeviceId();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        JSONObject response = sender.send(url, parameters, "tripIds", tripIds, false);

        return AttestTripsParser.parse(response);
    }
}
