/*
 * Machine list filter choices, each carrying a fixed integer value.
 */
package app.machines4

enum class MachineFilter(val value: Int) {
	all(0),
    sensorAlarms(1),
    sensorNoData(2),
    coordinateAvailable(3),
    driverAssigned(4),
	driverNotAssigned(5),
	registrationNumberAvailable(6);
}
