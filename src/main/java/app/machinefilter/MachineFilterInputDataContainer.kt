/*
 * Gson-serialised filter input: all vehicle-type jobs, the preselected ones (may be null), and the
 * low-battery flag.
 */
package app.machinefilter

import app.jobs.Job
import com.google.gson.annotations.SerializedName

data class MachineFilterInputDataContainer(
        @SerializedName("MachineVehicleTypeItems")
        val machineVehicleTypeItems: List<Job>,
        @SerializedName("SelectedMachineVehicleTypeItems")
        val selectedMachineVehicleTypeItems: List<Job>?,
        @SerializedName("IsLowBatteryFilterEnabled")
        val isLowBatteryFilterEnabled: Boolean)
