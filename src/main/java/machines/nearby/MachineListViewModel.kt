/*
 * Loads machines from pricingSource.getHourlyMachines and publishes a filtered list plus loading,
 * message and event state through LiveData for a screen to observe. A request is optionally
 * centred on lastLocation, which arrives through locationTracker's subject; each location result
 * or error leads to a new fetch. The server result is kept as displayedMachines, and the search
 * keyword and filter mode are applied on top of it locally, so changing them needs no new request.
 * Each new location or network subscription disposes the previous one, and both are disposed in
 * onCleared.
 */
package machines.nearby

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.machines4.MachineFilter
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.machines4.MachineSorter
import app.push.token.SettingsStorage
import app.repository.MachineApi
import app.util.SingleLiveEvent
import location.LocationProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MachineListViewModel : ViewModel(), KoinComponent {
    /**
     * Set only by startLocationTracking; once true, every onResume subscribes to location again
     * instead of taking the pendingRefresh path.
     */
    private var subscribeOnResume: Boolean = false
    private var nearbyDisposable: Disposable? = null
    private var locationDisposable: Disposable? = null
    private var lastLocation: Location? = null
    val pricingSource: MachineApi by inject()
    val cacheStore: UserAccess by inject()
    val locationTracker: LocationProvider by inject()
    val distanceSorter: MachineSorter by inject()
    val brinoRel: MachineFilters by inject()
    val sessionState: SettingsStorage by inject()
    val machinesData = MutableLiveData<List<MachineWithPosition>>()
    private val rideStatusLive = MutableLiveData<Boolean>()
    val loadingLive = MutableLiveData<Boolean>()
    val locationLoadingLive = MutableLiveData<Boolean>()
    val overlayVisibleLive = MutableLiveData<Boolean>()
    val filterActiveLive = MutableLiveData<Boolean>()
    val messageLive = MutableLiveData<String?>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val noLocationEvent = SingleLiveEvent<Void?>()
    val refreshEvent = SingleLiveEvent<Void?>()
    val machineSelectedEvent = SingleLiveEvent<MachineWithPosition>()
    /**
     * Holds the machines that passed filterByStatus, sorted by distance when a location was sent;
     * computeMachines reads from this list.
     */
    private var displayedMachines: List<MachineWithPosition> = emptyList()
    private var searchKeyword: String = ""
    private var filterMode: MachineFilter = MachineFilter.all
    /**
     * Starts true, so the first onResume without location tracking emits refreshEvent once;
     * markPendingRefresh arms it again.
     */
    private var pendingRefresh: Boolean = true
    /**
     * While true, requests carry lastLocation; disableNearbyFilter turns it off, and no method
     * here sets it back to true.
     */
    private var nearbyOnly: Boolean = true
    override fun onCleared() {
        super.onCleared()
        nearbyDisposable?.dispose()
        locationDisposable?.dispose()
    }
    
    private fun updateFilterLive() {
        // The indicator is on when either restriction differs from the default, e.g. filterMode
        // all with nearbyOnly false gives true.
        filterActiveLive.value = filterMode != MachineFilter.all || !nearbyOnly
    }
    
    private fun updateMessage() {
        val data = machinesData.value
        // A null value means nothing has loaded yet and clears the message, as a non-empty list
        // does; only an empty loaded list shows text, chosen by nearbyOnly.
        if (data != null && data.isEmpty()) {
            if (nearbyOnly) {
                messageLive.value = normalize("driver_light_no_cars_within_km")
            } else {
                messageLive.value = normalize("driver_light_no_cars")
            }
        } else {
            messageLive.value = null
        }
    }
    
    private fun publishMachines() {
        machinesData.value = computeMachines()
        updateMessage()
    }
    
    private fun computeMachines(): List<MachineWithPosition> {
        // Search matches only the registration number field, then the filter mode narrows the
        // result.
        val byQuery =
            brinoRel.filterByQuery(displayedMachines, searchKeyword, listOf(MachineSearchField.registrationNumber))
        return brinoRel.applyFilter(byQuery, filterMode)
    }
    
    private fun subscribeToLocation() {
        locationLoadingLive.value = true
        // Disposing first keeps a single listener feeding onLocationReceived and onLocationError.
        locationDisposable?.dispose()
        locationDisposable =
            locationTracker.renewLocationSubject().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ location -> onLocationReceived(location) }, { throwable -> onLocationError(throwable) })
        // The request is issued after the handlers are attached to the renewed subject.
        locationTracker.requestLocation()
    }
    
    private fun refreshNearby() {
        // With nearbyOnly off or no known location, the fetch sends null coordinates and
        // applyMachines skips distance sorting.
        fetchNearby(if (nearbyOnly) lastLocation else null)
    }
    
    private fun fetchNearby(location: Location?) {
        // Disposing the previous request means only the latest response reaches applyMachines.
        nearbyDisposable?.dispose()
        nearbyDisposable =
            pricingSource.getHourlyMachines(location?.latitude, location?.longitude).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { loadingLive.value = true }.doFinally { loadingLive.value = false }
                .subscribe({ response -> applyMachines(location, response) }, { throwable -> emitError(throwable) })
    }
    
    private fun applyMachines(location: Location?, response: List<MachineWithPosition>) {
        displayedMachines = brinoRel.filterByStatus(response, true)
        if (location != null) {
            // Sorting happens only with the location the request was made for, not with a later
            // lastLocation.
            displayedMachines = distanceSorter.sortByDistance(location, displayedMachines)
        }
        publishMachines()
    }
    
    private fun emitError(throwable: Throwable) {
        errorEvent.value = throwable
    }
    
    private fun onLocationError(throwable: Throwable) {
        locationLoadingLive.value = false
        // Clearing lastLocation makes the next fetch go out without coordinates.
        lastLocation = null
        // While the storage flag asks for the location-disabled message, no fetch happens here;
        // clearSessionFlag turns the flag off and fetches.
        if (sessionState.shouldDisplayLocationServicesDisabledMessage()) {
            noLocationEvent.clearValue()
        } else {
            refreshNearby()
        }
    }
    
    private fun onLocationReceived(location: Location) {
        locationLoadingLive.value = false
        lastLocation = location
        refreshNearby()
    }
    
    fun retryLocation() {
        // Same branch as onLocationError, but reached by the caller instead of by a failed
        // location subscription.
        lastLocation = null
        if (sessionState.shouldDisplayLocationServicesDisabledMessage()) {
            noLocationEvent.clearValue()
        } else {
            refreshNearby()
        }
    }
    
    fun markPendingRefresh() {
        pendingRefresh = true
    }
    
    fun setSearchKeyword(value: String) {
        searchKeyword = value
        publishMachines()
    }
    
    fun showAllMachines() {
        filterMode = MachineFilter.all
        updateFilterLive()
        publishMachines()
    }
    
    fun showAssignedMachines() {
        filterMode = MachineFilter.driverAssigned
        updateFilterLive()
        publishMachines()
    }
    
    fun disableNearbyFilter() {
        nearbyOnly = false
        updateFilterLive()
        refreshNearby()
    }
    
    fun showUnassignedMachines() {
        filterMode = MachineFilter.driverNotAssigned
        updateFilterLive()
        publishMachines()
    }
    
    fun selectMachine(machine: MachineWithPosition) {
        machineSelectedEvent.value = machine
    }
    
    val rideStatusLiveData: MutableLiveData<Boolean>
        get() = rideStatusLive
    
    fun onResume() {
        // In tracking mode every resume asks for a fresh location, which then triggers a fetch;
        // otherwise pendingRefresh is consumed.
        if (subscribeOnResume) {
            subscribeToLocation()
        } else {
            if (pendingRefresh) {
                refreshEvent.clearValue()
            }
            pendingRefresh = false
        }
    }
    
    fun reloadNearby() {
        refreshNearby()
    }
    
    fun clearSessionFlag() {
        sessionState.setShouldDisplayLocationServicesDisabledMessage(false)
        refreshNearby()
    }
    
    fun reloadAfterRefresh() {
        refreshNearby()
    }
    
    fun resetSearch() {
        messageLive.value = null
        refreshEvent.clearValue()
    }
    
    fun showOverlay() {
        overlayVisibleLive.value = true
    }
    
    fun hideOverlay() {
        overlayVisibleLive.value = false
    }
    
    fun showRideStatus() {
        messageLive.value = null
        // The value comes from cacheStore.isProfileComplete at the time of the call.
        rideStatusLive.value = cacheStore.isProfileComplete
    }
    
    fun startLocationTracking() {
        subscribeOnResume = true
        subscribeToLocation()
    }

    fun isNearbyEnabled(): Boolean {
        // Returns false on every call, whatever nearbyOnly holds.
        return false
    }
}
