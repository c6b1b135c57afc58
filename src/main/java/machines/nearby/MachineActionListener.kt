/*
 * Callbacks a machine list raises when a row's action is tapped.
 */
package machines.nearby

import app.fleet2.MachineWithPosition

interface MachineActionListener {
    fun onMachineSelected(machine: MachineWithPosition)
    fun onCheckInRequested(machine: MachineWithPosition)
}
