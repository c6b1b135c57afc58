/*
 * Fetches the machine map overview: execute logs the address, posts only the device code and
 * converts the reply into a MachineMapResult with MachinePositionParser.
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
import json.MachinePositionParser;
import data.MachineMapResult;

public class MachineMapGateway {

    private Context context;

    public MachineMapGateway(Context context) {
        this.context = context;
    }

    public MachineMapResult execute() {
        new ArrayList<>();
        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Machine.asmx/GetMachineMapOverview";

        // Logs the full request address at info level on each call.
        Log.i("___MachinePositionGateway -getMachinePositionList", "URL:" + url);

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));

        // The device code is the only input sent; the context is used only to build the address.
        JSONObject response = sender.send(url, parameters, null, null, false);
        return MachinePositionParser.parse(response);
    }
}
