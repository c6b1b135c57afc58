/*
 * Carries a logged-in flag and an optional machine representation string.
 */
package app.device2

data class VehicleLoginStateDataContainer(
    val isLoggedIn: Boolean,
    val machineRepresentation: String?
)
