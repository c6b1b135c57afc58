package app.calibration

import java.util.Date
import ww.c_2

/**
 * A null container is read as machine -1, no date and non-OEM.
 */
data class CalibrateOdometerFlowInputDataContainer(
    @c_2("MachineId")
    val machineId: Int,
    @c_2("Date")
    val date: Date?,
    @c_2("IsOemVerification")
    val isOemVerification: Boolean
)
