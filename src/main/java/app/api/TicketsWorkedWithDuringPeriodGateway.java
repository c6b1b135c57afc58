/*
 * Asks the Tickets service which tickets were worked on between two dates and returns the JSON
 * reply as RequestSender.send gives it. Both dates are turned into text by
 * DateFormatter.formatDate when the call runs, not when the gateway is built.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tortevio.unified.AppState;
import com.tortevio.unified.RequestSender;
import app.util.DateFormatter;

public class TicketsWorkedWithDuringPeriodGateway {
    private Context context;
    private Date fromTime;
    private Date toTime;

    public TicketsWorkedWithDuringPeriodGateway(Context context, Date fromTime, Date toTime) {
        this.context = context;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    public JSONObject getTicketsWorkedWithDuringPeriod() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetTicketsWorkedWithDuringPeriod";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        qParams.add(new BasicNameValuePair("fromTime", DateFormatter.formatDate(fromTime)));
        qParams.add(new BasicNameValuePair("toTime", DateFormatter.formatDate(toTime)));
        // This parameter is fixed: String.valueOf(true) yields "true" on every call, and no
        // constructor argument can change it.
        qParams.add(new BasicNameValuePair("onlyMyWorks", String.valueOf(true)));
        return requestSender.send(url, qParams, null, null, false);
    }
}
