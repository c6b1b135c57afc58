/*
 * Holds the machine list screen's state. loadMachines fetches daily checks on the io scheduler,
 * keeps the full result in allMachines and publishes only entries matching the current keyword by
 * description or registration number. search and updateMachine refilter the cached list without
 * fetching again. Errors and selections go out as one-shot events, and onCleared cancels a pending
 * fetch.
 */
package app.machines2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.dailycheck.DailyCheckApi
import app.fleet2.DailyCheckResponse
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachineViewModel : ViewModel(), KoinComponent {

    val machineService: DailyCheckApi by inject()
    val machineRepository: MachineFilters by inject()

    val machinesLiveData = MutableLiveData<List<DailyCheckResponse>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val searchingLiveData = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val selectEvent = SingleLiveEvent<DailyCheckResponse>()

    private var allMachines: List<DailyCheckResponse> = emptyList()
    private var searchKeyword: String = ""

    private var searchJob: Disposable? = null

    private fun filterMachines(): List<DailyCheckResponse> {
        return machineRepository.filterByQuery(allMachines, searchKeyword, listOf(MachineSearchField.machineDescription, MachineSearchField.registrationNumber))
    }

    private fun loadMachines() {
        // Disposing the previous fetch first means only the latest refresh or retry delivers
        // results. The old doFinally sets loading false before the new doOnSubscribe sets it true,
        // so the flag ends true.
        searchJob?.dispose()
        searchJob = machineService.getDailyChecks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingLiveData.value = true }
                .doFinally { loadingLiveData.value = false }
                .subscribe({ this.postMachines(it) }, this::postError)
    }

    private fun postError(error: Throwable) {
        this.errorEvent.value = error
    }

    private fun postMachines(machines: List<DailyCheckResponse>) {
        // The unfiltered list is kept so later search and updateMachine calls can refilter it.
        this.allMachines = machines
        this.machinesLiveData.value = this.filterMachines()
    }

    fun refresh() {
        this.loadMachines()
    }

    /**
     * Reloads exactly like refresh.
     */
    fun retry() {
        loadMachines()
    }

    fun showSearching() {
        this.searchingLiveData.value = true
    }

    fun hideSearching() {
        this.searchingLiveData.value = false
    }

    fun search(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        // This filters only the cached list, so before any load succeeds it publishes an empty
        // list.
        this.machinesLiveData.value = this.filterMachines()
    }

    fun selectMachine(machine: DailyCheckResponse) {
        this.selectEvent.value = machine
    }

    /**
     * Replaces the machine with the same ID in the list and publishes the filtered list again
     */
    fun updateMachine(record: DailyCheckResponse?) {
        // A null record changes nothing and publishes nothing.
        if (record == null) {
            return
        }
        // Every entry with a matching machineId is replaced in a new copy of the list. With no
        // match the list stays the same but is still republished.
        allMachines.forEachIndexed { index, machine ->
            if (machine.machineId == record.machineId) {
                this.allMachines = this.allMachines.toMutableList().apply {
                    this[index] = record
                }
            }
        }
        this.machinesLiveData.value = this.filterMachines()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the fetch stops its callbacks from writing LiveData after the ViewModel is
        // cleared.
        this.searchJob?.dispose()
    }
}
