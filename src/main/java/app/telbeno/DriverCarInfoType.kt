/*
 * Car info kinds by code; odometer and machineTypeDriverCar both use 1.
 */
package app.telbeno

enum class DriverCarInfoType(val type: Int) {
    regNumber(0),
    odometer(1),
    machineTypeDriverCar(1)
}
