/*
 * Vehicle control actions, each with a distinct integer type running from 0 to 11 in declaration
 * order.
 */
package app.machines3

enum class VehicleControlAction(val type: Int) {
    albeRia(0),
    notifications(1),
    settings(2),
    support(3),
    createLocation(4),
    rentalCar(5),
    sendValleVelEmailForUser(6),
    driverIdLightCheckedIn(7),
    driverIdLightCheckedOut(8),
    createAccount(9),
    reportAccident(10),
    velvoRio(11);
}
