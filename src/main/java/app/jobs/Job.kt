package app.jobs

import app.fleet2.VehicleCategory
import com.google.gson.annotations.SerializedName

/**
 * One vehicle-type group of machines, as the machine filter lists and returns it.
 */
data class Job(
        @SerializedName("VehicleType")
        val vehicleType: VehicleCategory) {

    val type: VehicleCategory
        get() = vehicleType
}
