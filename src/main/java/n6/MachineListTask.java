/*
 * Asks the server for the account's machine overview and keeps the JSON reply. process builds the
 * address from the account id in AppState and sends the device id as userCode through
 * RequestSender. getResult returns null until process has run.
 */
package n6;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.task.DataEvent;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

/**
 * Downloads the account's machines (Machine.asmx/GetMachineMapOverview) for the machine list; the raw
 * reply is read by q6.MachineListParser.
 */
public class MachineListTask extends DataEvent {

    private JSONObject result;

    public MachineListTask(Context context) {
        super(context);
    }

    @Override
    protected void process() {
        // The value from getAccountId is the base of the URL, and the service path is appended to
        // it directly.
        String url = AppState.getAccountId(context) + "/ExternalServices/Machine.asmx/GetMachineMapOverview";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        result = new RequestSender().send(url, parameters, null, null, false);
    }

    public JSONObject getResult() {
        return result;
    }
}
