// Stand-in for the Intercom SDK's push client (see ../Intercom.java): keeps the device token; a
// push message is the chat's when its data carries a key of the "intercom" prefix.
package io.intercom.android.sdk.push;

import android.app.Application;
import java.util.Map;

public class IntercomPushClient {
    private String deviceToken;

    public void sendTokenToIntercom(Application application, String deviceToken) { this.deviceToken = deviceToken; }

    public boolean isIntercomPush(Map<String, String> messageData) {
        if (messageData == null) return false;
        for (String key : messageData.keySet()) if (key.startsWith("intercom")) return true;
        return false;
    }

    public void handlePush(Application application, Map<String, String> messageData) { }
}
