package model

import app.fleet2.VehicleCategory
import ww.c_2

class VehicleTypeInfo {

    /**
     * Defaults to VehicleCategory.unknown, so the type is never null.
     */
    @c_2("VehicleType")
    var vehicleType: VehicleCategory = VehicleCategory.unknown
        private set

}
