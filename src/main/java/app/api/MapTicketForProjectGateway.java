/*
 * Requests the map tickets of one project, filtered by a status string, from the Tickets service
 * and returns the JSON reply unchanged. The project id and status are set once in the constructor.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class MapTicketForProjectGateway {
    private Context context;
    private long projectId;
    private String status;

    public MapTicketForProjectGateway(Context context, long projectId, String status) {
        this.context = context;
        this.projectId = projectId;
        this.status = status;
    }

    public JSONObject getMapTicketForProject() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetMapTicketForProject";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("projectId", String.valueOf(projectId)));
        // String.valueOf returns a String argument as it is, except that a null status becomes the
        // four-letter text "null" rather than a null value.
        qParams.add(new BasicNameValuePair("status", String.valueOf(status)));
        return requestSender.send(url, qParams, null, null, false);
    }
}
