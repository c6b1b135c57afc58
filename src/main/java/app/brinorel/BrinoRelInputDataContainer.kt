package app.brinorel

import app.jobs.Job
import ww.c_2

/**
 * Passed to the filter screen as a JSON intent extra. The selected list may be null.
 */
data class BrinoRelInputDataContainer(
        @c_2("MachineVehicleTypeItems")
        val machineVehicleTypeItems: List<Job>,
        @c_2("SelectedMachineVehicleTypeItems")
        val selectedMachineVehicleTypeItems: List<Job>?,
        @c_2("IsLowBatteryFilterEnabled")
        val isLowBatteryFilterEnabled: Boolean)
