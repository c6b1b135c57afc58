/*
 * Callback for the two taps on a machine row in MachineListAdapter.
 */
package app.machines

import app.fleet2.MachineWithPosition

interface MachineActionListener {
	fun onFirstAction(machine: MachineWithPosition)
	fun onSecondAction(machine: MachineWithPosition)
}
