/*
 * Holds the UI state for the vehicle status screen as LiveData: status tabs, loading flag, search
 * keyword and selected tab index. It also carries one-shot events for opening or editing a
 * TripSummary and for reload and dismiss requests. Screens call the mutator methods and observe
 * the state through the matching accessors. loadStatusOptions must run before tabs can be shown,
 * because nothing else fills statusOptions.
 */
package app.vehiclestatus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import app.i18n.normalize
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class VehicleStatusViewModel: ViewModel(), KoinComponent {
    private val statusOptions = MutableLiveData<List<PagingTabItem>>()
    private val loading = MutableLiveData<Boolean>()
    private val searchKeyword = MutableLiveData<String>()
    private var selectedIndex = MutableLiveData<Int>()
    private val vehicleOpenEvents = SingleLiveEvent<TripSummary>()
    private val vehicleEditEvents = SingleLiveEvent<TripSummary>()
    private var reloadEvents = SingleLiveEvent<Void>()
    private var dismissEvents = SingleLiveEvent<Void>()

    fun loading(): MutableLiveData<Boolean> = loading
    
    fun showLoading() {
        loading.value = true
    }

    fun hideLoading() {
        loading.value = false
    }

    fun statusOptions(): MutableLiveData<List<PagingTabItem>> = statusOptions

    /**
     * Tabs are published in a fixed order, returned first and ready second, so index 0 maps to
     * ReturnStatus.returned and index 1 to ReturnStatus.ready.
     */
    fun loadStatusOptions() {
        val returnedTab = PagingTabItem(normalize("returned_vehicle"), ReturnStatus.returned)
        val readyTab = PagingTabItem(normalize("ready_vehicle"), ReturnStatus.ready)
        statusOptions.value = listOf(returnedTab, readyTab)
    }

    fun setSearchKeyword(keyword: String) {
        searchKeyword.value = keyword
    }

    fun searchKeyword(): MutableLiveData<String> = searchKeyword

    fun reloadEvents(): SingleLiveEvent<Void> = reloadEvents

    /**
     * Reload and dismiss carry no payload and only call clearValue on their event.
     */
    fun reload(){
        reloadEvents.clearValue()
    }

    fun dismissEvents(): SingleLiveEvent<Void> = dismissEvents

    fun dismiss(){
        dismissEvents.clearValue()
    }

    fun selectedIndex(): MutableLiveData<Int> = selectedIndex

    /**
     * The index is stored as given with no range check against the two tabs.
     */
    fun selectIndex(index: Int){
        selectedIndex.value = index
    }

    /**
     * Each edit or open posts the TripSummary on its own one-shot event, keeping the two paths
     * separate.
     */
    fun editVehicle(vehicle: TripSummary) {
        vehicleEditEvents.value = vehicle
    }

    fun vehicleEditEvents(): SingleLiveEvent<TripSummary> = vehicleEditEvents

    fun openVehicle(vehicle: TripSummary) {
        vehicleOpenEvents.value = vehicle
    }

    fun vehicleOpenEvents(): SingleLiveEvent<TripSummary> = vehicleOpenEvents
}
