package app.calibration

import java.util.Date
import ww.c_2

/**
 * predefinedOdometer is null on the plain save path and holds the OEM current odometer after
 * verification input.
 */
data class CalibrateOdometerInitialInputDataContainer(
    @c_2("MachineId")
    val machineId: Int,
    @c_2("Date")
    val date: Date?,
    @c_2("PredefinedOdometer")
    val predefinedOdometer: Double?
)
