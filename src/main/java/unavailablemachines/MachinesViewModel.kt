/*
 * Keeps the latest machine list and publishes a filtered, sorted copy through LiveData. Each
 * updateMachines call stores the list, keeps only machines passing the registration-number filter,
 * sorts them by name with nulls last and posts the result.
 */
package unavailablemachines

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.MachineWithPosition
import app.machines4.MachineFilter
import app.machines4.MachineFilters
import app.machines4.MachineSorter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachinesViewModel : ViewModel(), KoinComponent {

    private val machinesLiveData = MutableLiveData<List<MachineWithPosition>>()
    private var machinesList : List<MachineWithPosition> = listOf()
    private val fleetService: MachineFilters by inject()
    private val brinoRel: MachineSorter by inject()

    /**
     * Returns the mutable LiveData itself, which callers observe.
     */
    fun getMachines(): MutableLiveData<List<MachineWithPosition>> {
        return machinesLiveData
    }

    private fun publishMachines() {
        var machinesFiltered = fleetService.applyFilter(machinesList, MachineFilter.registrationNumberAvailable)
        machinesFiltered = brinoRel.sortByNameNullsLast(machinesFiltered)
        // postValue delivers on the main thread. If several updates arrive before it runs,
        // observers see only the last one.
        machinesLiveData.postValue(machinesFiltered)
    }

    fun updateMachines(machinesList : List<MachineWithPosition>) {
        this.machinesList = machinesList
        publishMachines()
    }
}
