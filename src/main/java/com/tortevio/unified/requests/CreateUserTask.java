/*
 * Collects the new user's details through the setters. When the task runs in the background, it
 * sends them with the device code as six name-value pairs to User.asmx/CreateUserForDevice. The
 * host comes from DeviceLookupTask.loginHost(), which reads the base URL of the Koin-provided
 * Session. The reply is kept for getResponse(), so the setters must be called before the task runs
 * and the reply read after it has run.
 */
package com.tortevio.unified.requests;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

import app.task.DataEvent;

import com.tortevio.unified.RequestSender;

/**
 * Creates the user of a scanned device with the details and password entered; "d" of the reply
 * holds the creation's Status and the new user's CreatedGuid. Sent to the app's login host, like
 * the device look-up before it.
 */
public class CreateUserTask extends DataEvent {

    private String deviceCode;
    private String email;
    private String firstName;
    private String lastName;
    private String phoneNr;
    private String password;
    /**
     * Null until runInBackground stores what RequestSender returned.
     */
    private JSONObject response;

    public CreateUserTask(Context context) {
        super(context);
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNr(String phoneNr) {
        this.phoneNr = phoneNr;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    protected void runInBackground() {
        // A setter that was never called leaves its field null, and that null goes into its pair
        // as it is.
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("deviceCode", deviceCode));
        parameters.add(new BasicNameValuePair("email", email));
        parameters.add(new BasicNameValuePair("firstName", firstName));
        parameters.add(new BasicNameValuePair("lastName", lastName));
        parameters.add(new BasicNameValuePair("phoneNr", phoneNr));
        parameters.add(new BasicNameValuePair("password", password));
        response = new RequestSender().send(DeviceLookupTask.loginHost() + "/ExternalServices/User.asmx/CreateUserForDevice",
                parameters, null, null, false);
    }
}
