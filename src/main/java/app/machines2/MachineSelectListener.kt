/*
 * Callback through which MachineAdapter reports the machine whose row was tapped.
 */
package app.machines2

import app.fleet2.DailyCheckResponse

interface MachineSelectListener {
    fun onMachineSelected(machine: DailyCheckResponse)
}
