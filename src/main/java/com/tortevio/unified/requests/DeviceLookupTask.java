package com.tortevio.unified.requests;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;

import app.session.Session;
import app.task.DataEvent;

import com.tortevio.unified.RequestSender;

/**
 * Asks whether a scanned device may get a new user: "d" of the reply is 0 for an unknown device,
 * 1 for one already in use, 2 for one that is free. The user has no server yet, so the call goes
 * to the app's login host, as the program's own device look-up does.
 */
public class DeviceLookupTask extends DataEvent {

    private String deviceCode;
    private JSONObject response;

    public DeviceLookupTask(Context context) {
        super(context);
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public JSONObject getResponse() {
        return response;
    }

    protected String method() {
        return "Devices.asmx/GetDeviceStatusForUserCreating";
    }

    @Override
    protected void runInBackground() {
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("deviceCode", deviceCode));
        response = new RequestSender().send(loginHost() + "/ExternalServices/" + method(), parameters, null, null, false);
    }

    static String loginHost() {
        Session session = KoinJavaComponent.get(Session.class);
        return session.getBaseUrl();
    }
}
