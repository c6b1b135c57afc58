/*
 * Retrieves the S3 settings from the Authentication service for the caller named in userCode. The
 * JSON reply is returned exactly as RequestSender.send gives it.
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

public class S3SettingsGateway {

    private Context context;

    public S3SettingsGateway(Context context) {
        this.context = context;
    }

    public JSONObject getS3Settings() {
        RequestSender requestSender = new RequestSender();
        // Unlike most gateways here, this path goes to Authentication.asmx rather than to Tickets
        // or Trips.
        String url = AppState.getAccountId(context) + "/ExternalServices/Authentication.asmx/GetS3Settings";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        return requestSender.send(url, qParams, null, null, false);

    }
}
