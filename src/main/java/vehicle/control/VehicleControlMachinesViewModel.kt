/*
 * Loads vehicles from a VehicleSource that Koin resolves by the qualifier name passed to the
 * constructor. It keeps the full list and exposes a filtered copy to the view. refreshVehicles
 * runs the load on the io scheduler, delivers the result on the main thread and raises
 * loadingLiveData while it runs. search reruns the filter on the stored list without reloading.
 * navigate turns a chosen vehicle and NavigationType into one of four one-shot events. At most one
 * load is held, and it is disposed when the view model is cleared.
 */
package vehicle.control

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.MachineMaintenance
import app.inspection.InspectionBookInput
import app.inspection.ServiceBookInput
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import vehicle.providers.VehicleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VehicleControlMachinesViewModel(
	private val getVehicleControlMachinesUseCaseName: String
) : ViewModel(), KoinComponent {

	private var disposable: Disposable? = null
	private val repository by inject<VehicleSource>(named(getVehicleControlMachinesUseCaseName))
	private val filterUseCase by inject<MachineFilters>()

	val vehiclesLiveData = MutableLiveData<List<MachineMaintenance>>()
	val loadingLiveData = MutableLiveData<Boolean>()
	val searchVisibleLiveData = MutableLiveData<Boolean>()
	val errorEvent = SingleLiveEvent<Throwable>()
	val bookServiceEvent = SingleLiveEvent<ServiceBookInput>()
	val bookInspectionEvent = SingleLiveEvent<InspectionBookInput>()
	val setupServiceEvent = SingleLiveEvent<MachineMaintenance>()
	val setupInspectionEvent = SingleLiveEvent<MachineMaintenance>()

	private var vehicles = listOf<MachineMaintenance>()
	private var searchKeyword = ""

	private fun loadVehicles() {
		// Cancels any earlier load so a late result can't overwrite a newer one; the old load's
		// doFinally clears the loading flag before the new subscription sets it again.
		disposable?.dispose()
		disposable = repository.getVehicles()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe {
					loadingLiveData.value = true
				}
				.doFinally {
					// doFinally runs after success, error or disposal, so the flag is cleared even
					// when a load is cancelled.
					loadingLiveData.value = false
				}
				.subscribe({ vehicles ->
					publishVehicles(vehicles)
				}, { error ->
					publishError(error)
				})
	}

	private fun publishError(error: Throwable) {
		errorEvent.value = error
	}

	private fun publishVehicles(vehicles: List<MachineMaintenance>) {
		// The unfiltered list is kept so later searches start from all vehicles, not from an
		// already narrowed result.
		this.vehicles = vehicles
		vehiclesLiveData.value = filterVehicles()
	}

	fun filterVehicles(): List<MachineMaintenance> {
		// Matches searchKeyword against registration number and machine description only.
		return filterUseCase.filterByQuery(
			vehicles,
			searchKeyword,
			listOf(MachineSearchField.registrationNumber, MachineSearchField.machineDescription)
		)
	}

	fun showSearch() {
		searchVisibleLiveData.value = true
	}

	fun hideSearch() {
		searchVisibleLiveData.value = false
	}

	fun refreshVehicles() {
		loadVehicles()
	}

	fun search(searchKeyword: String) {
		this.searchKeyword = searchKeyword
		// Filters the last loaded list; before any load succeeds this publishes a filter of the
		// empty list.
		vehiclesLiveData.value = filterVehicles()
	}

	fun navigate(vehicle: MachineMaintenance, vehicleControlMachinesListNavigationType: NavigationType) {
		// Each type sets exactly one event: the book cases wrap the vehicle in an input with a
		// null bookingId, and the setup cases pass the vehicle itself.
		when (vehicleControlMachinesListNavigationType) {
			NavigationType.bookService -> {
				bookServiceEvent.value = ServiceBookInput(
					vehicleControlVehicle = vehicle,
					bookingId = null
				)
			}

			NavigationType.bookInspection -> {
				bookInspectionEvent.value = InspectionBookInput(vehicleControlVehicle = vehicle, bookingId = null)
			}

			NavigationType.setupService -> {
				setupServiceEvent.value = vehicle
			}

			NavigationType.setupInspection -> {
				setupInspectionEvent.value = vehicle
			}
		}
	}

	override fun onCleared() {
		super.onCleared()
		// Disposing here stops a running load from writing to LiveData after the view model is
		// gone.
		disposable?.dispose()
	}
}
