/*
 * Fetches one page of a project's tickets from the Tickets service, filtered by status and sorted
 * by a named field, and returns the JSON reply unparsed. All seven inputs are fixed in the
 * constructor, so moving to another page means building a new gateway with a different page value.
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

public class TicketsForProjectGateway {

    private Context context;

    /**
     * These query fields are package-private, so other code in app.api can read or change them
     * between construction and the call.
     */
    long projectId;
    String status;
    int page;
    int pageSize;
    String sortField;
    boolean descending;

    public TicketsForProjectGateway(Context context, long projectId, String status, int page, int pageSize, String sortField, boolean descending) {
        this.context = context;
        this.projectId = projectId;
        this.status = status;
        this.page = page;
        this.pageSize = pageSize;
        this.sortField = sortField;
        this.descending = descending;
    }

    public JSONObject getTicketsForProject() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetTicketsForProject";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("projectId", String.valueOf(projectId)));
        qParams.add(new BasicNameValuePair("status", status));
        qParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        qParams.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        qParams.add(new BasicNameValuePair("sortField", sortField));
        // The flag goes out as the text "true" or "false". Status and sortField are passed as
        // given, without conversion.
        qParams.add(new BasicNameValuePair("descending", String.valueOf(descending)));
        return requestSender.send(url, qParams, null, null, false);
    }
}
