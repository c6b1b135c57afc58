/*
 * Assigns one trip type to a list of trips through the Trips service. The reply is parsed by
 * UpdateTripTypesParser, and the Position it produces is returned.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import app.model2.Position;
import json.UpdateTripTypesParser;

public class UpdateTripTypesGateway {
    private Context context;
    private ArrayList<Long> tripIds;
    private int tripType;

    public UpdateTripTypesGateway(Context context, ArrayList<Long> tripIds, int tripType) {
        this.context = context;
        this.tripIds = tripIds;
        this.tripType = tripType;
    }


    public Position updateTripTypes() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/UpdateTripTypes";

        // Logs the full URL at info level, including the account id prefix from AppState.
        Log.i("___UpdateTripTypesGateway -updateTripTypes", "URL:" + url);

        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("tripType", String.valueOf(tripType)));
        // The trip ids are handed to send as a named list, "tripIds", outside the query pairs, the
        // same way the ticket status update sends its ids.
        return UpdateTripTypesParser.parse(requestSender.send(url, qParams, "tripIds", tripIds, false));
    }
}
