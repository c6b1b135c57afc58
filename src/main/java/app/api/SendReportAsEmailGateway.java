/*
 * Asks the server to send a named report by email as an xlsx file for a date span, posting the
 * report name, both dates and the device code, and returns the raw JSONObject.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;

public class SendReportAsEmailGateway {
    private Context context;
    private String reportName;
    /**
     * Dates are kept as strings and sent unchanged, unlike the trip gateways that format Date
     * values with DateFormatter, so the caller must supply text the endpoint accepts.
     */
    private String startDate;
    private String endDate;

    public SendReportAsEmailGateway(Context context, String reportName, String startDate, String endDate) {
        this.context = context;
        this.reportName = reportName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public JSONObject execute() {

        RequestSender sender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Docs.asmx/SendAsEmail";

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        parameters.add(new BasicNameValuePair("reportName", reportName));
        // The file type is fixed; callers cannot choose another format.
        parameters.add(new BasicNameValuePair("fileType", "xlsx"));
        parameters.add(new BasicNameValuePair("startLocalDate", startDate));
        parameters.add(new BasicNameValuePair("endLocalDate", endDate));

        return sender.send(url, parameters, null, null, false);
    }

}
