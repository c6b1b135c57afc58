/*
 * Backs a vehicle picker that loads a company's machines through ToolApi, sorts them by name and
 * keeps them in vehicles. Each post filters that list by the keyword held in selectedId, marks the
 * machine whose id equals currentVehicleId, and publishes the result on optionsLiveData.
 * setVehicleSelection must run before reloadVehicles or retryLoad, because both request the stored
 * companyId, which stays -1 until then. Picking an option publishes the matching machine on
 * selectedVehicleLiveData.
 */
package app.toolvehicles

import androidx.lifecycle.MutableLiveData
import app.api.tool.ToolApi
import app.fleet2.Machine
import app.machines3.SelectableItem
import app.machines4.MachineSorter
import app.mapping.toVehicleItem
import app.selectoption.SelectOptionViewModel
import app.toolfilter.VehicleFilter
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ToolVehiclesListViewModel : SelectOptionViewModel() {


    //region Public Vars
    private val repository: ToolApi by inject()
    private val mapper: VehicleFilter by inject()
    private val sorter: MachineSorter by inject()

    /**
     * The one running load. Each new load disposes it first, so a late response from an older
     * request cannot replace the list; onCleared disposes it too.
     */
    private var disposable: Disposable? = null
    val selectedVehicleLiveData: MutableLiveData<Machine> = MutableLiveData<Machine>()
    val optionsLiveData: MutableLiveData<ToolVehiclesListDataContainer> = MutableLiveData<ToolVehiclesListDataContainer>()

    private var companyId: Int = -1
    private var currentVehicleId: Int = -1
    private val vehicles = mutableListOf<Machine>()

    //endregion

    override fun onRefresh() {
        // nothing to do
    }

    override fun onSearchChanged(searchKeyword: String) {
        // The keyword is stored in selectedId, which buildOptionItems uses as the filter, and the
        // filtered list is reposted with scroll-to-top set, without a new request.
        selectedId = searchKeyword
        postOptions(true)
    }

    //region Data
    override fun loadData() {
        // nothing to do
    }

    private fun loadVehicles(companyId: Int, shouldScrollToTop: Boolean) {
        disposable?.dispose()
        val single = repository.listToolFiles(companyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.setValue(true) }
            .doFinally { dialogVisible.setValue(false) }
        disposable = single.subscribe({ vehiclesList -> applyVehicles(vehiclesList, shouldScrollToTop) }, { postError(it) })
    }

    private fun applyVehicles(vehiclesList: List<Machine>, shouldScrollToTop: Boolean) {
        val sortedVehicles = sorter.sortByName(vehiclesList)
        vehicles.clear()
        vehicles.addAll(sortedVehicles)
        postOptions(shouldScrollToTop)
    }

    private fun postError(error: Throwable) {
        errorEvents.setValue(error)
    }

    private fun postOptions(shouldScrollToTop: Boolean) {
        optionsLiveData.setValue(ToolVehiclesListDataContainer(buildOptionItems(), shouldScrollToTop))
    }

    override fun onConfirm() {
        // nothing to do
    }

    //endregion

    override fun onOptionClick(optionItem: SelectableItem) {
        // Options carry the machine id in position; when no machine matches, null is published.
        val selectedVehicle = vehicles.find { it.machineId == optionItem.position }
        selectedVehicleLiveData.setValue(selectedVehicle)
    }

    fun reloadVehicles() {
        messageText.setValue(null)
        loadVehicles(companyId, false)
    }

    fun setVehicleSelection(currentVehicle: ToolVehiclesListInputDataContainer?) {
        // A null input or a null vehicle id leaves -1, so no option is marked current.
        currentVehicleId = currentVehicle?.currentVehicleId ?: -1
        companyId = currentVehicle?.companyId ?: -1
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun retryLoad() {
        loadVehicles(companyId, false)
    }

    private fun buildOptionItems(): List<SelectableItem> {
        return mapper.filterByKeyword(vehicles, selectedId)
            .map { machine -> machine.toVehicleItem(currentVehicleId == machine.machineId) }
    }
}
