/*
 * Bundles five required boolean flags for odometer calibration with a date that alone may be null.
 */
package calibration

import java.util.Date

data class CalibrateOdometerAllowedStatusDataContainer(
    val date: Date?,
    val isPredefinedOdometerValue: Boolean,
    val isPredefinedOdometerValueUncertain: Boolean,
    val isOemVerificationAvailable: Boolean,
    val isAllowedOdometerEntering: Boolean,
    val isCommunicationWarning: Boolean
)
