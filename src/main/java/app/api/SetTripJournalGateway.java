/*
 * Saves journal details for one recorded trip: execute logs the address, posts the trip id, trip
 * type, comment and intention with the device code, and converts the reply into a ToggleFlag
 * through SaveTripInfoParser.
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
import app.model2.ToggleFlag;
import json.SaveTripInfoParser;

public class SetTripJournalGateway {
    private Context context;
    /**
     * A boxed Long, so a null id reaches String.valueOf(Object) and is sent as the text "null".
     */
    private Long tripId;
    private int tripType;
    private String comment;
    private String intention;

    public SetTripJournalGateway(Context context, Long tripId, int tripType, String comment, String intention) {
        this.context = context;
        this.tripId = tripId;
        this.tripType = tripType;
        this.comment = comment;
        this.intention = intention;
    }

    public ToggleFlag execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/SetTripJournalInformation";

        // Logs the address at info level on each call, under the tag given here.
        Log.i("UpdateTripTypesGateway -updateTripTypes", "URL:" + url);

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("tripId", String.valueOf(tripId)));
        parameters.add(new BasicNameValuePair("tripType", String.valueOf(tripType)));
        // Comment and intention are sent as given; a null string is passed to BasicNameValuePair
        // unchanged.
        parameters.add(new BasicNameValuePair("comment", comment));
        parameters.add(new BasicNameValuePair("intention", intention));

        JSONObject response = sender.send(url, parameters, null, null, false);

        return SaveTripInfoParser.parse(response);
    }

}
