/*
 * Wraps a device state read from OperationalStatus; it is unknown when missing and read-only
 * outside the class.
 */
package model

import app.fleet2.DeviceState
import com.google.gson.annotations.SerializedName

class OperationalStatusInfo {

    @SerializedName("OperationalStatus")
    var operationalStatus: DeviceState = DeviceState.unknown
        private set

}
