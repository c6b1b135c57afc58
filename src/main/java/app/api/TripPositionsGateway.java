/*
 * Requests the positions recorded for one trip of one machine from the Trips service. Unlike the
 * JSON-returning gateways, it passes the reply straight to PositionListParser.parse and returns
 * that ApiClient result.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import data.ApiClient;
import json.PositionListParser;

public class TripPositionsGateway {
    private Context context;
    /**
     * Both ids are package-private and go into the query as decimal text next to userCode.
     */
    long tripId;
    long machineId;

    public TripPositionsGateway(Context context, long tripId, long machineId) {
        this.context = context;
        this.tripId = tripId;
        this.machineId = machineId;
    }

    public ApiClient getTripPositions() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/GetTripPositions";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("tripId", String.valueOf(tripId)));
        qParams.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        // Parsing happens in the same call as the request, so what a bad reply turns into depends
        // on PositionListParser.parse.
        return PositionListParser.parse(requestSender.send(url, qParams, null, null, false));
    }
}
