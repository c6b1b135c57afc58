/*
 * Gson payload for a service report on one machine. It carries a required machine id, an optional
 * booking id and an optional service type.
 */
package app.inspection

import app.fleet2.ServiceType
import com.google.gson.annotations.SerializedName

data class ServiceReportInput(
    @SerializedName("MachineId")
    var machineId: Int,
    @SerializedName("BookingId")
    var bookingId: Int?,
    @SerializedName("ServiceType")
    var serviceType: ServiceType? = null
){
    override fun toString(): String {
        return "ServiceReportInputDataContainer(machineId=$machineId, bookingId=$bookingId, serviceType=$serviceType)"
    }
}
