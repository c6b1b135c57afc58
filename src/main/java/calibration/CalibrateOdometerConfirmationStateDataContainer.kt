/*
 * Pairs a text form of the odometer difference with an optional date.
 */
package calibration

import java.util.Date

data class CalibrateOdometerConfirmationStateDataContainer(
    val odometerDifferenceRepresentation: String,
    val date: Date?
)
