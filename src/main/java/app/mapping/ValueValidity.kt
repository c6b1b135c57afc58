/*
 * Valid when a registration number is present and machineId is non-negative.
 */
package app.mapping

import app.model3.MachineRegistration

fun MachineRegistration.isValidValue(): Boolean = !registrationNumber.isNullOrEmpty() &&
        machineId != null &&
        machineId >= 0
