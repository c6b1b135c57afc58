/*
 * Callbacks that the machine list rows send when a machine is tapped.
 */
package app.fleet.machine

import app.fleet2.Machine

interface MachineClickListener {
    fun onEditMachine(machine: Machine)
    fun onShowMachine(machine: Machine)
    fun onMapMachine(machine: Machine)
}
