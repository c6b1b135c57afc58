package app.brinorel

import app.jobs.Job
import ww.c_2

/**
 * Returned from the filter screen as JSON in the result intent.
 */
data class BrinoRelOutputDataContainer(
        @c_2("SelectedMachineVehicleTypeItems")
        val selectedMachineVehicleTypeItems: List<Job>,
        @c_2("IsLowBatteryFilterEnabled")
        val isLowBatteryFilterEnabled: Boolean)
