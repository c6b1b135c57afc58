/*
 * Gson maps this adjustment-trip request to capitalised JSON keys such as MachineId; both odometer
 * readings are nullable and may be absent.
 */
package calibration

import com.google.gson.annotations.SerializedName

data class CalibrateOdometerAdjustmentTripInputDataContainer(
    @SerializedName("MachineId")
    val machineId: Int,
    @SerializedName("CurrentOdometer")
    val currentOdometer: Double?,
    @SerializedName("NewOdometer")
    val newOdometer: Double?,
    @SerializedName("IsOngoingTrip")
    val isOngoingTrip: Boolean
)
