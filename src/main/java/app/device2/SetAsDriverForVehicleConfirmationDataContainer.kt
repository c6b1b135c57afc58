/*
 * Pairs a VehicleMachine with a representation string that cannot be null.
 */
package app.device2

import vehicle.VehicleMachine

data class SetAsDriverForVehicleConfirmationDataContainer(
    val machine: VehicleMachine,
    val machineRepresentation: String
)
