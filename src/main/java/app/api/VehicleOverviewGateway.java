/*
 * Loads the vehicle overview for a local date range from the Trips service and parses it with
 * VehicleParser into a VehicleStore. The dates are formatted by DateFormatter.formatDate when
 * getVehicleOverview runs, and the operation module is requested only if the constructor flag was
 * set.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import data.VehicleStore;
import app.util.DateFormatter;
import json.VehicleParser;

public class VehicleOverviewGateway {

    private Context context;
    private Date startDate;
    private Date endDate;
    private boolean includeOperationModule;

    public VehicleOverviewGateway(Context context, Date startDate, Date endDate, boolean includeOperationModule) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.includeOperationModule = includeOperationModule;
    }

    public VehicleStore getVehicleOverview() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Trips.asmx/GetVehicleOverview";
        // The URL is logged at info level before any parameters are added, so the log line shows
        // no query values.
        Log.i("___VehicleGateway -getVehicleRepository", "URL:" + url);

        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add((new BasicNameValuePair("userCode", AppState.getDeviceId())));
        qParams.add(new BasicNameValuePair("startLocalDate", DateFormatter.formatDate(startDate)));
        qParams.add(new BasicNameValuePair("endLocalDate", DateFormatter.formatDate(endDate)));
        // When the flag is false, the module pair is left out entirely rather than sent empty.
        // When it is true, the request carries a module pair with the value Operation.
        if (includeOperationModule)
            qParams.add(new BasicNameValuePair("module", "Operation"));

        return VehicleParser.parse(requestSender.send(url, qParams, null, null, false));
    }
}
