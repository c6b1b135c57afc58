/*
 * Wraps a vehicle category read from VehicleType, unknown when missing.
 */
package model

import app.fleet2.VehicleCategory
import com.google.gson.annotations.SerializedName

class VehicleTypeInfo {

    @SerializedName("VehicleType")
    var vehicleType: VehicleCategory = VehicleCategory.unknown
        private set

}
