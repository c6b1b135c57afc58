package app.wellafen

import com.google.gson.annotations.SerializedName

/**
 * Input data for ValraLioMachinesListActivity.
 * */
data class ValraLioMachinesListInputDataContainer(

    @SerializedName("MachineIds")
    var machineIdsList: List<Int> = emptyList()
)
