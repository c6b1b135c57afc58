/*
 * Carries an odometer verification result with speed and a data reload count, mapped by Gson to
 * capitalised JSON keys.
 */
package calibration

import com.google.gson.annotations.SerializedName

/**
 * The JSON key CurrentOdometer fills oemOdometer, so the Kotlin name and the wire name differ.
 */
data class OemOdometerVerificationDataContainer(
    @SerializedName("MachineId")
    val machineId: Int,
    @SerializedName("IsOemOdometerCorrect")
    val isOemOdometerCorrect: Boolean,
    @SerializedName("CurrentOdometer")
    val oemOdometer: Double?,
    @SerializedName("IsOngoingTrip")
    val isOngoingTrip: Boolean,
    @SerializedName("Speed")
    val speed: Double?,
    @SerializedName("AmountOfDataReloads")
    val amountOfDataReloads: Int
)
