/*
 * Requests the tickets of one machine from the Tickets service and keeps the JSON reply. The
 * listener given to the constructor is passed on to DataEvent. setMachineId must be called before
 * process runs, since process reads the field then; an unset id is sent as "0". getResult stays
 * null until process has run.
 */
package n6;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.task.DataEvent;
import app.task.RequestListener;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

/**
 * Loads the tickets of one machine (Tickets.asmx/GetTicketsForMachine) and keeps the raw reply.
 */
public class WorkOrdersTask extends DataEvent {

    private long machineId;
    private JSONObject result;

    public WorkOrdersTask(Context context, RequestListener listener) {
        super(context, listener);
    }

    @Override
    protected void process() {
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetTicketsForMachine";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("machineId", String.valueOf(machineId)));
        // The trailing arguments match those of the machine list and document requests.
        result = new RequestSender().send(url, parameters, null, null, false);
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    public JSONObject getResult() {
        return result;
    }
}
