package model

import app.fleet2.VehicleState
import ww.c_2

class OperationalStatusHolder {

    /**
     * Publicly writable, unlike most models here; starts as VehicleState.unknown.
     */
    @c_2("OperationalStatus")
    var operationalStatus: VehicleState = VehicleState.unknown

}
