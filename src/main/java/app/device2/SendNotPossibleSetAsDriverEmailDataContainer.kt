/*
 * Holds an optional registration number, device code and Machine, plus an AccessError that
 * defaults to unspecified.
 */
package app.device2

import app.fleet2.AccessError
import app.fleet2.Machine

data class SendNotPossibleSetAsDriverEmailDataContainer(
    val registrationNumber: String? = null,
    val deviceCode: String? = null,
    val machine: Machine? = null,
    val machineForDriverSelectionErrorType: AccessError = AccessError.unspecified
)
