package calibration

import ww.c_2

/**
 * oemOdometer and speed may be null, but the flags, machineId and reload count are always present.
 */
data class OemOdometerVerificationDataContainer(
    @c_2("MachineId")
    val machineId: Int,
    @c_2("IsOemOdometerCorrect")
    val isOemOdometerCorrect: Boolean,
    @c_2("CurrentOdometer")
    val oemOdometer: Double?,
    @c_2("IsOngoingTrip")
    val isOngoingTrip: Boolean,
    @c_2("Speed")
    val speed: Double?,
    @c_2("AmountOfDataReloads")
    val amountOfDataReloads: Int
)
