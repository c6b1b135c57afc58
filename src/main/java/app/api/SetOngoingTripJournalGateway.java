/*
 * Saves journal details for a machine's ongoing trip: execute posts the machine id, trip type,
 * comment and intention with the device code and converts the reply into a ToggleFlag with
 * SaveTripInfoParser.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import app.model2.ToggleFlag;
import json.SaveTripInfoParser;

public class SetOngoingTripJournalGateway {
    private Context context;
    /**
     * A boxed Long, so it can be null; String.valueOf then takes the Object overload and the
     * request carries the text "null" instead of an id.
     */
    private Long machineId;
    private int tripType;
    private String comment;
    private String intention;

    /**
     * Unlike SetTripJournalGateway, which takes a trip id, this one is keyed by machine id, so the
     * caller needs no trip id.
     */
    public SetOngoingTripJournalGateway(Context context, Long machineId, int tripType, String comment, String intention) {
        this.context = context;
        this.machineId = machineId;
        this.tripType = tripType;
        this.comment = comment;
        this.intention = intention;
    }

    public ToggleFlag execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/SetTripJournalInformationForOngoing";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        parameters.add(new BasicNameValuePair("tripType", String.valueOf(tripType)));
        parameters.add(new BasicNameValuePair("comment", comment));
        parameters.add(new BasicNameValuePair("intention", intention));

        JSONObject response = sender.send(url, parameters, null, null, false);

        return SaveTripInfoParser.parse(response);
    }

}
