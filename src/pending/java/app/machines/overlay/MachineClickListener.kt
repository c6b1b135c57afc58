/*
 * Notified with the adapter and machine when a manual-check link is tapped.
 */
package app.machines.overlay

import app.fleet2.MachineWithPosition

interface MachineClickListener {
    fun onMachineClick(
        adapter: MachineOverlayAdapter,
        machine: MachineWithPosition,
    )
}
