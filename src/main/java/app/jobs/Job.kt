package app.jobs

import app.fleet2.VehicleCategory
import ww.c_2

/**
 * One vehicle-type group of machines, as the machine filter lists and returns it.
 */
data class Job(
        @c_2("VehicleType")
        val vehicleType: VehicleCategory) {

    val type: VehicleCategory
        get() = vehicleType
}
