package app.rental

import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import ww.c_2

/**
 * All three fields are non-null in Kotlin, so every value must be present.
 */
data class RentalMachineDetailsInputDataContainer (
    @c_2("RentalVehicle") val rentalVehicle: TripSummary,
    @c_2("FensaFen") val fensaFen: OfficeInfo,
    @c_2("RentalVehicleType") val rentalVehicleType: ReturnStatus
)
