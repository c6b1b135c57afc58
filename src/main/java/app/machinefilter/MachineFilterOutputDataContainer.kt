/*
 * Gson-serialised filter result: the chosen vehicle-type jobs and the low-battery flag, under the
 * input's names.
 */
package app.machinefilter

import app.jobs.Job
import com.google.gson.annotations.SerializedName

data class MachineFilterOutputDataContainer(
        @SerializedName("SelectedMachineVehicleTypeItems")
        val selectedMachineVehicleTypeItems: List<Job>,
        @SerializedName("IsLowBatteryFilterEnabled")
        val isLowBatteryFilterEnabled: Boolean)
