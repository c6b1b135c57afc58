/*
 * Reorders each given machine's sensors by description, replacing every machine's sensors property
 * with a sorted copy.
 */
package app.machines4

import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue

class MachineAttributeSorter {

    private fun sortedAttributes(machine: MachineWithPosition): List<SensorValue> {
        val attributes: List<SensorValue> = machine.sensors
        // compareValues orders a null description before any non-null one.
        return attributes.sortedWith { o1: SensorValue, o2: SensorValue -> compareValues(o1.description, o2.description) }
    }

    fun sortMachineAttributes(machinesList: List<MachineWithPosition>) {
        machinesList.forEach {
            val sorted = sortedAttributes(it)
            it.sensors = sorted
        }
    }
}
