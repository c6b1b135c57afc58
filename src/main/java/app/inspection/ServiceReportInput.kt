package app.inspection

import app.fleet2.ServiceType
import app.serialization.JsonName

/**
 * machineId is required. bookingId must be given, though it may be null, and serviceType may be
 * left out.
 */
data class ServiceReportInput(
    @JsonName("MachineId")
    var machineId: Int,
    @JsonName("BookingId")
    var bookingId: Int?,
    @JsonName("ServiceType")
    var serviceType: ServiceType? = null
){
    override fun toString(): String {
        return "ServiceReportInputDataContainer(machineId=$machineId, bookingId=$bookingId, serviceType=$serviceType)"
    }
}
