/*
 * Gives each vehicle detail field the integer value 1 to 9; separator is set apart at 0xff (255).
 */
package app.installvehicleinfo

enum class VehicleInfoField(val value:Int) {
    odometer(1),
    engineHours(2),
    productionHours(3),
    fuelType(4),
    vehicleName(5),
    manufacturer(6),
    model(7),
    productionYear(8),
    serialNumber(9),
    separator(0xff)
}
