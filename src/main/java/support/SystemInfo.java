package support;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import app.model4.UserInfo2;
import app.session.Session;
import app.util.NetworkUtils;

/**
 * The signed-in user's system as the program's Session (Koin) holds it, for the Java gateways and
 * screens: the server URL the gateways post to (getAccountId), the user code they send
 * (getDeviceId), and the user's id and name.
 */
public class SystemInfo {

    private final Session session = KoinJavaComponent.get(Session.class);

    /** The selected server's URL, which the gateways put before "/ExternalServices/...". */
    public String getAccountId() {
        return session.getCurrentServerUrl();
    }

    /** The user code every gateway sends as "userCode". */
    public String getDeviceId() {
        return session.getCurrentServerUserCode();
    }

    /** The signed-in user's id, which work orders name as their creator or assignee; -1 before login. */
    public long getSyncTimestamp() {
        UserInfo2 info = session.getLoginInfo();
        return info == null ? -1 : info.getUserId();
    }

    public String getUserName() {
        return session.getUsername();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(KoinJavaComponent.get(Context.class));
    }
}
