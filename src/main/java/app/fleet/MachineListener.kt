/*
 * Callbacks through which MachineAdapter reports row selection and requests more rows.
 */
package app.fleet

import machines.FleetMachine

interface MachineListener {
    fun onMachineSelected(machine: FleetMachine)
    fun onLoadMore()
}
