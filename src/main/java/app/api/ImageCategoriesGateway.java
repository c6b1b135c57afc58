/*
 * Reads the image categories from the Tickets service for the device named in userCode. The
 * JSONObject reply from RequestSender.send is returned unchanged.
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

public class ImageCategoriesGateway {

    /**
     * The context is kept so AppState can resolve the account id when the URL is built at call
     * time, not at construction.
     */
    private Context context;

    public ImageCategoriesGateway(Context context) {
        this.context = context;
    }

    public JSONObject getImageCategories() {
        RequestSender requestSender = new RequestSender();
        String url = AppState.getAccountId(context) + "/ExternalServices/Tickets.asmx/GetImageCategories";
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("userCode", AppState.getDeviceId()));
        return requestSender.send(url, qParams, null, null, false);
    }
}
