/*
 * Loads inspection bookings from VehicleApi for the selected BookingStatus, caches the raw result,
 * and publishes a keyword-filtered view through inspectionsLiveData. The filter methods set the
 * status, update filterEnabledLiveData and reload. Search only refilters the cached list, with no
 * network call. Each load disposes the previous subscription, so only the latest request's result
 * is applied. The loading flag is set on subscribe and cleared on finish.
 */
package app.maintenance2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.InspectionBooking
import app.fleet2.BookingStatus
import app.maintenance4.VehicleMaintenanceFilter
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class InspectionListViewModel : ViewModel(), KoinComponent {

    private val repository: VehicleApi by inject()
    val maintenanceService: VehicleMaintenanceFilter by inject()

    /**
     * Carries the filtered list together with whether the view should scroll to the top.
     */
    val inspectionsLiveData = MutableLiveData<VehicleMaintenanceInspectionsListContainer>()

    val loadingLiveData = MutableLiveData<Boolean>()

    val filterEnabledLiveData = MutableLiveData<Boolean>()

    val showFilterLiveData = MutableLiveData<Boolean>()

    val errorEvent = SingleLiveEvent<Throwable?>()

    val refreshEvent = SingleLiveEvent<Void>()

    val scrollPositionEvent = SingleLiveEvent<Int>()

    /**
     * Disposed before each new load and in onCleared.
     */
    private var refreshDisposable: Disposable? = null

    private var selectedFilterType: BookingStatus? = null

    /**
     * Unfiltered result of the last load. Search filters this list.
     */
    private var inspections: List<InspectionBooking> = emptyList()

    private var searchKeyword: String = ""

    private fun filterInspections(): List<InspectionBooking> {
        return maintenanceService.filterMaintenances(
            vehicleMaintenancesList = inspections,
            filter = searchKeyword
        )
    }

    /**
     * The raw list must be stored first, because filterInspections reads the property rather than
     * its argument.
     */
    private fun applyResults(
        result: List<InspectionBooking>, shouldScrollToTop: Boolean
    ) {
        inspections = result

        inspectionsLiveData.value = VehicleMaintenanceInspectionsListContainer(
            filterInspections(), shouldScrollToTop
        )
    }

    private fun updateFilterState() {
        // True for any non-null status, including none.
        filterEnabledLiveData.value = !(selectedFilterType == null)
    }

    private fun loadInspections(refresh: Boolean) {
        // Disposing runs the old doFinally, which sets loading to false. The new doOnSubscribe
        // then sets it back to true.
        refreshDisposable?.dispose()

        refreshDisposable = repository.getDrivers(selectedFilterType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingLiveData.value = true
            }
            .doFinally {
                loadingLiveData.value = false
            }
            .subscribe({
                // The refresh flag becomes shouldScrollToTop. loadFirstPage passes false, and
                // every filter change passes true.
                applyResults(it, refresh)
            }, { value ->
                errorEvent.value = value
            })
    }

    /**
     * Neither updates the filter state nor reloads. Call loadFirstPage afterwards to apply it.
     */
    fun setFilterType(filterType: BookingStatus?) {
        selectedFilterType = filterType
    }

    fun requestRefresh() {
        refreshEvent.clearValue()
    }

    fun showFilter() {
        showFilterLiveData.value = true
    }

    fun hideFilter() {
        showFilterLiveData.value = false
    }

    fun loadFirstPage() {
        updateFilterState()
        loadInspections(false)
    }

    fun refreshInspections() {
        loadInspections(true)
    }

    /**
     * No request is made. The cached list is filtered again and the view jumps to the top.
     */
    fun search(searchKeyword: String) {
        this.searchKeyword = searchKeyword

        inspectionsLiveData.value =
            VehicleMaintenanceInspectionsListContainer(filterInspections(), shouldScrollToTop = true)
    }

    fun filterBookingPassed() {
        selectedFilterType = BookingStatus.bookingPassed
        updateFilterState()
        loadInspections(true)
    }

    fun scrollToInspection(vehicleMaintenanceInspection: InspectionBooking) {
        // Emits the vehicle's machineId, not a list index. The value is null when the booking has
        // no vehicle.
        scrollPositionEvent.value = vehicleMaintenanceInspection.vehicle?.machineId
    }

    fun clearFilter() {
        selectedFilterType = null
        updateFilterState()
        loadInspections(true)
    }

    fun filterOverdue() {
        selectedFilterType = BookingStatus.overdue
        updateFilterState()
        loadInspections(true)
    }

    fun filterUpcomingBooking() {
        selectedFilterType = BookingStatus.upcomingBooking
        updateFilterState()
        loadInspections(true)
    }

    fun filterUpcoming() {
        selectedFilterType = BookingStatus.upcoming
        updateFilterState()
        loadInspections(true)
    }

    override fun onCleared() {
        super.onCleared()
        refreshDisposable?.dispose()
    }
}
