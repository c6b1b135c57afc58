package rental.machines

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import app.rental2.RentalRepository
import app.search.VehicleFilter
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * View model of the rental machines list.
 *
 * @property [vehicleService] rental vehicle service
 * @property [filterService] filter service
 * @property [vehiclesData] vehicles that are displayed in the RecyclerView
 * @property [loadingData] indicates the progress status
 * @property [errorData] errors that occur while loading the vehicles
 * @property [fensaFen] the rental office whose vehicles are loaded
 */
class RentalMachinesViewModel : ViewModel(), KoinComponent {

    private var subscription: Disposable? = null

    /**
     * The rental vehicle service
     */
    val vehicleService by inject<RentalRepository>()



    /**
     * Filter service
     */
    val filterService by inject<VehicleFilter>()

    /**
     * The vehicle data reflecting all information displayed on the vehicle recyclerview
     */
    val vehiclesData = MutableLiveData<RentalMachinesListDataContainer>()

    /**
     * The loading status of the vehicle list.
     */
    val loadingData = MutableLiveData<Boolean>()

    /**
     * Errors that occur while loading the vehicles.
     */
    val errorData = SingleLiveEvent<Throwable>()

    /**
     * The list of all machines.
     */
    private var vehicles: List<TripSummary> = emptyList()

    /**
     * The search query that was entered by the user.
     */
    private var searchQuery: String? = ""


    /**
     * The return status of the machine.
     */
   var rentalState: ReturnStatus = ReturnStatus.unspecified
        /**
         * Only initialize() changes the status.
         */
        private set

    /**
     * Rental office
     */
    lateinit var fensaFen: OfficeInfo

    /**
     * Applies the filter algorithm to the machines list by using the *search query* to search.
     */
    private fun filterVehicles(): List<TripSummary> {
        return filterService.filterRentalVehicles(vehicles, searchQuery)
    }

    /**
     * Loads the vehicles of the rental office for the current return status.
     */
    private fun loadVehicles(shouldScrollToTop: Boolean) {
        // initialize() must run before any load, because reading fensaFen before it is set
        // throws UninitializedPropertyAccessException.
        val currentOfficeId: Int = fensaFen?.officeId ?: return

        // Cancels any load still running so an older response cannot overwrite a newer one.
        // Statuses other than returned and ready load nothing and leave the previous list shown.
        subscription?.dispose()
        if (rentalState == ReturnStatus.returned) {
                    // Returned vehicles come from getReviews. Results and the loading flag are
                    // handled on the main thread, because they set LiveData values directly.
                    subscription = vehicleService.getReviews(currentOfficeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { loadingData.value = true }
                    .doFinally { loadingData.value = false }
                    .subscribe(
                            { vehicles -> applyVehicles(vehicles, shouldScrollToTop) },
                            { error -> postError(error) })
        }
        else if (rentalState == ReturnStatus.ready)
        {
            // Ready vehicles come from getHistory, with the same threading and loading-flag
            // handling.
            subscription = vehicleService.getHistory(currentOfficeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { loadingData.value = true }
                    .doFinally { loadingData.value = false }
                    .subscribe(
                            { vehicles -> applyVehicles(vehicles, shouldScrollToTop) },
                            { error -> postError(error) })
        }

    }

    /**
     * Sets the *vehicles* locally and then applies the search.
     */
    private fun applyVehicles(vehiclesList: List<TripSummary>, shouldScrollToTop: Boolean) {
        // Keeps the unfiltered list so a later search query can be applied without reloading.
        vehicles = vehiclesList
        emitMachinesList(shouldScrollToTop)
    }

    /**
     * Pushes the current vehicle status and list of vehicles afterwards triggering the update of
     * the already displayed recycler view.
     */
    private fun emitMachinesList(shouldScrollToTop: Boolean) {
        // Filters the stored list with the current query on every emit. Must run on the main
        // thread because it sets value directly.
        vehiclesData.value = RentalMachinesListDataContainer(filterVehicles(), shouldScrollToTop)
    }

    /**
     * Sends the error to be consumed by the observer.
     *
     * @param [error] the error in the signature of throwable
     */
    private fun postError(error: Throwable) {
        // Set directly, so this must be called on the main thread.
        errorData.value = error
    }

    /**
     * Sets the *searchQuery* variable and then applies the search.
     */
    fun setSearchQuery(query: String?) {
        searchQuery = query
        // Refilters the already loaded list without fetching it again, and always scrolls to the
        // top.
        emitMachinesList(true)
    }

    /**
     * Calls *loadVehicles()*.
     */
    fun reloadVehicles() {
        loadVehicles(true)
    }

    /**
     * This refresh also scrolls to the top.
     */
    fun refreshVehicles() {
        loadVehicles(true)
    }

    /**
     * This refresh also does not scroll to the top.
     */
    fun reloadVehiclesWithoutScroll() {
        loadVehicles(false)
    }

    /**
     * Sets basic parameters.
     */
    fun initialize(
            fensaFen: OfficeInfo, statusValue: Int) {

        this.fensaFen = fensaFen
        // A null from fromValue falls back to unspecified, for which loadVehicles loads nothing.
        rentalState = ReturnStatus.fromValue(statusValue) ?: ReturnStatus.unspecified
    }

    /**
     * Unsubscribes from loading rental vehicles.
     */
    override fun onCleared() {
        super.onCleared()
        // Disposing stops a pending load from updating LiveData after the view model is cleared.
        subscription?.dispose()
    }

}
