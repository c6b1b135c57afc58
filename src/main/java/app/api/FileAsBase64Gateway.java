/*
 * Requests one stored document by id from the Docs service and returns the JSON from
 * RequestSender.send as it is. The fileId is fixed when the gateway is built, so one instance
 * always asks for the same file.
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

public class FileAsBase64Gateway {
    private Context context;
    private long fileId;

    public FileAsBase64Gateway(Context context, long fileId) {
        this.context = context;
        this.fileId = fileId;
    }

    public JSONObject getFileAsBase64() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Docs.asmx/GetFileAsBase64";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        // The long id is sent as decimal text, so 4021 becomes "4021".
        qParams.add(new BasicNameValuePair("fileId", String.valueOf(fileId)));
        return requestSender.send(url, qParams, null, null, false);
    }
}
