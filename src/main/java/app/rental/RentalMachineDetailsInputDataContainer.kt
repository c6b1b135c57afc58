/*
 * Groups a TripSummary, an OfficeInfo and a ReturnStatus into one value whose JSON keys come from
 * the SerializedName annotations, not from the property names.
 */
package app.rental

import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import com.google.gson.annotations.SerializedName

data class RentalMachineDetailsInputDataContainer (
    @SerializedName("RentalVehicle") val rentalVehicle: TripSummary,
    @SerializedName("FensaFen") val fensaFen: OfficeInfo,
    @SerializedName("RentalVehicleType") val rentalVehicleType: ReturnStatus
)
