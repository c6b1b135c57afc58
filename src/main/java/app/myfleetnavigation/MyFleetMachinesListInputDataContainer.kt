package app.myfleetnavigation

import com.google.gson.annotations.SerializedName

/**
 * Input data for ValraLioMachinesListActivity.
 * */
data class MyFleetMachinesListInputDataContainer(

    @SerializedName("MachineIds")
    var machineIdsList: List<Int> = emptyList()
)
