/*
 * Gives the three registration steps the integer values 0, 1 and 2.
 */
package app.installvehicleinfo

enum class RegistrationStep(val value: Int) {
    enterRegistrationNumber(0),
    selectVehicleType(1),
    fullInfo(2),
}
