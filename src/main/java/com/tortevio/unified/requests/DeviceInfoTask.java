package com.tortevio.unified.requests;

import android.content.Context;

/**
 * Fetches a scanned device's serial for user creation: "d" of the reply is the serial text, which
 * the scan screen stores before it looks the device up.
 */
public class DeviceInfoTask extends DeviceLookupTask {

    public DeviceInfoTask(Context context) {
        super(context);
    }

    @Override
    protected String method() {
        return "Devices.asmx/GetDeviceForUserCreating";
    }
}
