/*
 * Narrows lists of machines by predicates, each returning a new filtered list, except that the
 * 'all' filter and a null or empty query hand back the same list. applyFilter maps a MachineFilter
 * value to one of the private predicates. The public methods cover free-text search, vehicle type,
 * device check, coordinates and availability. Generic methods accept any Machine subtype and
 * return that same subtype.
 */
package app.machines4

import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.SensorStatus
import app.fleet2.VehicleCategory
import app.mapping.hasPosition
import app.mapping.hasStatusValue
import app.mapping.hasValidId
import app.mapping.needsManualCheck

class MachineFilters {

    private fun filterByCoordinate(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        return machinesList.filter { it.hasPosition() }
    }

    private fun filterDriverAssigned(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        return machinesList.filter { it.hasValidId() }
    }

    private fun filterDriverNotAssigned(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        return machinesList.filter { !it.hasValidId() }
    }

    private fun filterRegistrationNumberAvailable(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        return machinesList.filter {
            // A null registration number counts as empty, so such machines are dropped.
            val registrationNumber = it.registrationNumber ?: ""
            registrationNumber.isNotEmpty()
        }
    }

    private fun filterSensorAlarms(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        return machinesList.filter {
            // Keeps a machine when at least one sensor is above or below its threshold; machines
            // with no sensors never pass.
            it.sensors.any { it.status == SensorStatus.aboveThreshold || it.status == SensorStatus.belowThreshold }
        }
    }

    private fun filterSensorNoData(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        return machinesList.filter {
            // Keeps a machine when any sensor has no status value; an empty sensor list fails.
            it.sensors.any { !it.hasStatusValue }
        }
    }

    fun <T : Machine> filterByQuery(machinesList: List<T>, query: String?, filtersList: List<MachineSearchField>): List<T> {
        query ?: return machinesList
        if (query.isEmpty()) {
            return machinesList
        }
        // A non-empty query matches only through the fields listed in filtersList, so an empty
        // filtersList drops every machine.
        val filterByDescription = filtersList.contains(MachineSearchField.machineDescription)
        val filterByRegistrationNumber = filtersList.contains(MachineSearchField.registrationNumber)

        // Matching is a case-insensitive substring test: query "ab" keeps a machine described "Cab
        // 3" when machineDescription is enabled, and a null field never matches.
        return machinesList.filter {
            val description = it.description
            val registrationNumber = it.registrationNumber
            (filterByDescription && description != null && description.contains(query, ignoreCase = true)) ||
                    (filterByRegistrationNumber && registrationNumber != null && registrationNumber.contains(query, ignoreCase = true))
        }
    }

    fun <T : Machine> filterByVehicleType(machinesList: List<T>, machineVehicleType: VehicleCategory): List<T> {
        return machinesList.filter { it.vehicleType == machineVehicleType }
    }

    fun applyFilter(machinesList: List<MachineWithPosition>, filter: MachineFilter): List<MachineWithPosition> {
        return when (filter) {
            // Returns the input list itself, not a copy.
            MachineFilter.all -> machinesList
            MachineFilter.sensorAlarms -> this.filterSensorAlarms(machinesList)
            MachineFilter.sensorNoData -> this.filterSensorNoData(machinesList)
            MachineFilter.coordinateAvailable -> this.filterByCoordinate(machinesList)
            MachineFilter.driverAssigned -> this.filterDriverAssigned(machinesList)
            MachineFilter.driverNotAssigned -> this.filterDriverNotAssigned(machinesList)
            MachineFilter.registrationNumberAvailable -> this.filterRegistrationNumberAvailable(machinesList)
        }
    }
    fun <T : Machine> filterWithValidPosition(machinesList: List<T>): List<T> {
        // Keeps only machines that have a device for which needsManualCheck() is true; machines
        // without a device are dropped.
        return machinesList.filter { machine ->
            machine.device?.let { device ->
                device.needsManualCheck()
            } ?: false
        }
    }

    fun filterWithCoordinates(machinesList: List<MachineWithPosition>): List<MachineWithPosition> {
        // Same predicate as the private filterByCoordinate, exposed for callers outside
        // applyFilter.
        return machinesList.filter { it.hasPosition() }
    }

    fun filterByStatus(machinesList: List<MachineWithPosition>, available: Boolean): List<MachineWithPosition> {
        return machinesList.filter { it.availableForSelection == available }
    }

}
