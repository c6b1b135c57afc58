/*
 * Wraps a vehicle state that is unknown by default and publicly settable.
 */
package model

import app.fleet2.VehicleState
import com.google.gson.annotations.SerializedName

class OperationalStatusHolder {

    @SerializedName("OperationalStatus")
    var operationalStatus: VehicleState = VehicleState.unknown

}
