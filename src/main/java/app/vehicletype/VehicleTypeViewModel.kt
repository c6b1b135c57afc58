/*
 * Turns the categories fetched from the API into a selectable vehicle-type list. It reports the
 * user's pick as a single event. init starts the load; the result drops tools and heavy machines,
 * then fills both the kept Job list and the shown option items. A click is matched back against
 * that kept list.
 */
package app.vehicletype

import app.api.repository.ApiRepository
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.jobs.Job
import app.mapping.toListItem
import app.machines3.SelectableItem
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VehicleTypeViewModel : SelectOptionViewModel() {
    val selectedItemEvents: SingleLiveEvent<Job> = SingleLiveEvent()
    /**
     * Only read when the list is built, so it must be set before the load finishes to mark an item
     * as selected.
     */
    var selectedVehicleType: VehicleCategory? = null

    val scope by inject<ApiRepository>()
    /**
     * Kept in the same order as optionItems so that a clicked option can be traced back to its
     * Job.
     */
    private var vehicleTypeItems: List<Job> = emptyList()
    private var disposable: Disposable? = null

    /**
     * Must run before the user can pick anything, because vehicleTypeItems stays empty until the
     * load succeeds.
     */
    fun init() {
        footerVisible.value = true
        toastMessage.value = "install_select_vehicle_type".normalize()
        messageText.value = null
        loadVehicleTypes()
    }

    override fun loadData() {

    }


    override fun onSearchChanged(searchKeyword: String) {
    }

    override fun onConfirm() {

    }

    override fun onRefresh() {

    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Compares the option's position with each kept item's vehicleType value. With no match,
        // first throws NoSuchElementException, for example when clicking before the load
        // completes.
        selectedItemEvents.value = vehicleTypeItems.first { it.vehicleType.value == optionItem.position }
    }

    private fun loadVehicleTypes() {
        // Drops any earlier request so that a repeated init never has two loads posting results.
        disposable?.dispose()
        disposable = scope.getCategories()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe(::handleLoadSuccess, ::handleLoadError)
    }

    private fun handleLoadSuccess(vehicleTypes: List<Job>) {
        this.postVehicleTypes(vehicleTypes)
    }

    private fun handleLoadError(exception: Throwable) {
        postError(exception)
    }

    private fun postError(exception: Throwable) {
        this.errorEvents.value = exception
    }

    private fun postVehicleTypes(vehicleTypes: List<Job>) {
        // Tools and heavy machines are not offered as selectable vehicle types
        val filteredVehicleTypes = vehicleTypes.filter { item ->
            item.vehicleType != VehicleCategory.tool
                    && item.vehicleType != VehicleCategory.heavyMachine
        }

        this.vehicleTypeItems = filteredVehicleTypes
        // The selected flag is true only for the item whose category equals selectedVehicleType;
        // if that is null, no item is marked.
        this.optionItems.value = filteredVehicleTypes.map { item ->
            item.toListItem(this.selectedVehicleType == item.vehicleType)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the pending request so that its handlers cannot write to LiveData after the
        // ViewModel is cleared.
        disposable?.dispose()
    }
}
