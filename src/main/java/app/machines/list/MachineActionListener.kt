/*
 * Callbacks for a machine row being tapped or its alert button pressed.
 */
package app.machines.list

import app.fleet2.MachineWithPosition

interface MachineActionListener {
    fun onMachineSelected(machine: MachineWithPosition)
    fun onMachineAlert(machine: MachineWithPosition)
}
