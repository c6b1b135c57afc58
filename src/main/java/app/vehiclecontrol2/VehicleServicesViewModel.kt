/*
 * Loads vehicle maintenance services for a chosen booking status and publishes them as LiveData,
 * filtered by a search keyword. The status filter goes into the VehicleApi request. The keyword is
 * applied locally by VehicleMaintenanceFilter to the last loaded list, so a search does not
 * refetch. Each status selector stores the type, updates filterSelectedState and reloads with a
 * scroll to top.
 */
package app.vehiclecontrol2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.ServiceBooking
import app.fleet2.BookingStatus
import app.maintenance4.VehicleMaintenanceFilter
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VehicleServicesViewModel : ViewModel(), KoinComponent {

	private var disposable: Disposable? = null
	private var selectedType: BookingStatus? = null

	private val maintenanceRepository by inject<VehicleApi>()
	private val serviceFilter by inject<VehicleMaintenanceFilter>()

	val servicesState = MutableLiveData<VehicleMaintenanceServicesListContainer>()
	val loadingState = MutableLiveData<Boolean>()
	val filterSelectedState = MutableLiveData<Boolean>()
	val progressVisibleState = MutableLiveData<Boolean>()

	val errorEvent = SingleLiveEvent<Throwable>()
	val scrollToTopEvent = SingleLiveEvent<Void>()
	val selectedServiceIdEvent = SingleLiveEvent<Int?>()

	private var services = emptyList<ServiceBooking>()
	private var searchKeyword = ""

	fun scrollToTop() {
		scrollToTopEvent.clearValue()
	}

	fun showProgress() {
		progressVisibleState.setValue(true)
	}

	fun hideProgress() {
		progressVisibleState.setValue(false)
	}

	override fun onCleared() {
		super.onCleared()
		disposable?.dispose()
	}

	fun refresh() {
		updateFilterSelected()
		loadServices(shouldScrollToTop = false)
	}

	/**
	 * Keeps the cached list and only re-filters it, always asking for a scroll to top.
	 */
	fun search(searchKeyword: String) {
		this.searchKeyword = searchKeyword
		servicesState.setValue(VehicleMaintenanceServicesListContainer(filterServices(), shouldScrollToTop = true))
	}

	fun clearSelectedType() {
		selectedType = null
		updateFilterSelected()
		loadServices(shouldScrollToTop = true)
	}

	fun selectNone() {
		selectedType = BookingStatus.none
		updateFilterSelected()
		loadServices(shouldScrollToTop = true)
	}

	fun selectOverdue() {
		selectedType = BookingStatus.overdue
		updateFilterSelected()
		loadServices(shouldScrollToTop = true)
	}

	fun selectService(vehicleMaintenanceService: ServiceBooking) {
		// Emits null when the booking has no vehicle.
		selectedServiceIdEvent.setValue(vehicleMaintenanceService.vehicle?.machineId)
	}

	fun selectUpcomingBooking() {
		selectedType = BookingStatus.upcomingBooking
		updateFilterSelected()
		loadServices(shouldScrollToTop = true)
	}

	fun selectUpcoming() {
		selectedType = BookingStatus.upcoming
		updateFilterSelected()
		loadServices(shouldScrollToTop = true)
	}

	fun reload() {
		loadServices(shouldScrollToTop = true)
	}

	/**
	 * The previous call is disposed first, so only the latest request can post results. Disposal
	 * also fires the old call's doFinally, so loading goes false before the new subscription sets
	 * it true again.
	 */
	private fun loadServices(shouldScrollToTop: Boolean) {
		disposable?.dispose()
		// loadingState stays true from subscription until success, error or disposal. Results are
		// observed on the main thread because setValue must be called there.
		disposable = maintenanceRepository
			.getDriverReports(selectedType)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe { loadingState.setValue(true) }
			.doFinally { loadingState.setValue(false) }
			.subscribe(
				{ vehicleMaintenanceServicesList ->
					postServices(vehicleMaintenanceServicesList, shouldScrollToTop)
				},
				{ error ->
					postError(error)
				}
			)
	}

	private fun postError(error: Throwable) {
		errorEvent.setValue(error)
	}

	private fun postServices(list: List<ServiceBooking>, shouldScrollToTop: Boolean) {
		services = list
		servicesState.setValue(VehicleMaintenanceServicesListContainer(filterServices(), shouldScrollToTop))
	}

	private fun filterServices(): List<ServiceBooking> {
		return serviceFilter.filterMaintenances(services, searchKeyword)
	}

	private fun updateFilterSelected() {
		// True for any chosen type, including none. Only null, as set by clearSelectedType, means
		// no filter.
		filterSelectedState.setValue(selectedType != null)
	}

	/**
	 * Only stores the type. Call refresh afterwards to update filterSelectedState and load the
	 * list without scrolling.
	 */
	fun setSelectedType(type: BookingStatus?) {
		selectedType = type
	}
}
