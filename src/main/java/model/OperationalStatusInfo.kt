package model

import app.fleet2.DeviceState
import ww.c_2

class OperationalStatusInfo {

    /**
     * Starts as DeviceState.unknown, so the status is never null.
     */
    @c_2("OperationalStatus")
    var operationalStatus: DeviceState = DeviceState.unknown
        private set

}
