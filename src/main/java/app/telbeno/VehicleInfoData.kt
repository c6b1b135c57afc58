/*
 * Gson-mapped pair of vehicle info and a last-trips overview, read from the VehicleInfo and
 * LastTripsOverview JSON keys, with null-safe value equality.
 */
package app.telbeno

import app.fleet2.MachineWithPosition
import app.fleet2.TripSummary2
import com.google.gson.annotations.SerializedName

/**
 * The annotations target the backing fields, which is where Gson looks for SerializedName. An
 * absent key leaves that property null.
 */
class VehicleInfoData(@field:SerializedName("VehicleInfo")
                      val vehicleInfo: MachineWithPosition?,
                      @field:SerializedName("LastTripsOverview")
                      val lastTripsOverview: TripSummary2?) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is VehicleInfoData) return false

        val that = o

        if (if (vehicleInfo != null) vehicleInfo != that.vehicleInfo else that.vehicleInfo != null)
            return false
        return if (lastTripsOverview != null) lastTripsOverview == that.lastTripsOverview else that.lastTripsOverview == null
    }

    override fun hashCode(): Int {
        // The hash is 31·h(vehicleInfo) + h(lastTripsOverview), with each null counting as 0. Two
        // all-null holders are therefore equal and both hash to 0.
        var result = if (vehicleInfo != null) vehicleInfo!!.hashCode() else 0
        result = 31 * result + if (lastTripsOverview != null) lastTripsOverview.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "VehicleInfoDataContainer(" +
                "vehicleInfo=" + vehicleInfo +
                ", lastTripsOverview=" + lastTripsOverview +
                ")"
    }
}
