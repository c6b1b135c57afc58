package com.tortevio.unified;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The account that the legacy user screens create from a tracker device, kept in the default
 * preferences: the scanned device's serial, the created user's guid, e-mail, full name, and the
 * user name and password that the installation load then logs in with.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void save(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setDeviceSerial(String serial, Context context) {
        save("device_serial_key", serial, context);
    }

    public static void setUserGuid(String guid, Context context) {
        save("user_guid_key", guid, context);
    }

    public static void setEmail(String email, Context context) {
        save("email_key", email, context);
    }

    public static void setPassword(String password, Context context) {
        save("password_key", password, context);
    }

    public static String getPassword(Context context) {
        return preferences(context).getString("password_key", "");
    }

    public static void setUserName(String userName, Context context) {
        save("user_name_key", userName, context);
    }

    public static String getUserName(Context context) {
        return preferences(context).getString("user_name_key", "");
    }

    public static void setFullName(String fullName, Context context) {
        save("full_name_key", fullName, context);
    }
}
