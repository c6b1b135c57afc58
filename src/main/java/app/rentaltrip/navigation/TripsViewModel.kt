/*
 * Backs a rental trips list screen: it loads one driver's trips for a date range from
 * RentalCarApi, keeps the raw list, and republishes filtered month groups, selection summaries and
 * work/private statistics through LiveData. Every load goes through loadTrips, which clears
 * selection, sets the progress flags and replaces any running subscription; showTrips or
 * showLoadError then finish on the main thread. Changing filterType through the show* methods only
 * regroups the trips already held, while date changes trigger a new request. restoreState sets the
 * driver, period, edit mode and filter that later loads and groupings read, but starts no load
 * itself.
 */
package app.rentaltrip.navigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.format.DistanceFormatter
import app.format.PercentFormats
import app.i18n.endOfMonth
import app.i18n.normalize
import app.i18n.startOfMonth
import app.journal.entity.Trip
import app.machines3.MachineGroup2
import app.machines3.NameType
import app.model3.MachineInfo
import app.rentaltrip.RentalTripAction
import app.rentaltrip.navigation.RentalTripsListSelectedTripsContainer as SelectedTripsContainer
import app.rentaltrip.RentalTripDetailsInputDataContainer as MeldeLorDetailsInput
import app.trips4.TripFilter
import app.trips4.TripFilterMode
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import rental.api.RentalCarApi
import trips2.MonthlyTripsBuilder
import trips2.SelectedTripsCollector
import trips2.TripsSelectionUpdater
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripsViewModel() : ViewModel(), KoinComponent {

    /**
     * Each by inject() delegate resolves its dependency from Koin lazily, on first access.
     */
    private val rentalCarApi : RentalCarApi by inject()
    private val settings : UserAccess by inject()
    private val tripSelector : TripsSelectionUpdater by inject()
    private val tripFilter : TripFilter by inject()
    private val tripSummaryCalculator : SelectedTripsCollector by inject()
    private val tripGrouper : MonthlyTripsBuilder by inject()

    /**
     * Raw list from the last successful response; selection flags live on these Trip objects, so
     * resetSelection clears them here.
     */
    private var allTrips : List<Trip> = emptyList()
    /**
     * Grouping of allTrips that ignores filterType; statistics use it only when
     * getFilteredGroupedTrips is false.
     */
    private var groupedTrips : List<MachineGroup2> = emptyList() // period trips grouped

    // Network:
    private var subscription: Disposable? = null

    // Period start and end
    private var startDate : Date = Date().startOfMonth()
    /**
     * Together with startDate this is the range sent to listReservations; startDate also anchors
     * the month grouping.
     */
    private var endDate : Date = Date().endOfMonth()
    /**
     * Its id goes into the request and its name into the title; an empty MachineInfo is the
     * default.
     */
    private var driverFilter = MachineInfo() // Pagal kuria vieseti keliones
    private var getFilteredGroupedTrips : Boolean = true // Calculate statistics from filtered trips?
    
    
    


    val title = MutableLiveData<String>()
    /**
     * Groups built from the type-filtered trips; updateSummary and toggleSelectAll work on these.
     */
    val trips = MutableLiveData<List<MachineGroup2>>()
    val refreshEvent = SingleLiveEvent<Void>()
    val loading = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData<Boolean>()
    val emptyState = SingleLiveEvent<Boolean>()
    val summary = MutableLiveData<SelectedTripsContainer>()
    val loadError = SingleLiveEvent<Throwable>()
    val openTripEvent = SingleLiveEvent<MeldeLorDetailsInput>()

    // state restored from the startup input
    // Notify when edit mode changes
    val editMode = MutableLiveData<Boolean>()
    val allSelected = MutableLiveData<Boolean>()
    val filterPrivate = MutableLiveData<Boolean>()

    val showDistance = MutableLiveData<Boolean>()
    val showRental = MutableLiveData<Boolean>()

    val sortAscending = MutableLiveData<Boolean>()
    val sortOrder = MutableLiveData<NameType>()

    // Trips statistics
    val tripCounts = MutableLiveData<RentalTripsListTripsHeaderContainer>()

    // Datepicker:
    val selectedDate = MutableLiveData<Date>()
    /**
     * A null value is treated as TripFilterMode.all wherever it is read.
     */
    val filterType = MutableLiveData<TripFilterMode>()

    // events
    val reportEvent = SingleLiveEvent<RentalTripsListDataContainer>()





    // Whether onResume should reload the trips
    private var skipResumeReload : Boolean = true


    /**
     * The declared dependencies resolve lazily, so settings is available here;
     * setSelectedDate(null) starts on the current month.
     */
    init {     
        setSelectedDate(null)
        editMode.value = true
        filterPrivate.value = false
        sortAscending.value = false
        showRental.value = false
        // Distance display follows the isIntentionRequired user setting rather than a fixed
        // default.
        showDistance.value = settings.isIntentionRequired
        filterType.value = TripFilterMode.all
    }


    /**
     * Clears flags on every loaded trip, not just the filtered ones, then recomputes the summary
     * and the allSelected state.
     */
    private fun resetSelection() {
        for (trip in allTrips)
            trip.isSelected = false
        refreshEvent.clearValue()
        updateSummary()
    }

    /**
     * Regrouping an empty list sets trips to empty groups and the statistics to zero counts and
     * 0%.
     */
    private fun clearTrips() {
        allTrips = listOf()
        updateTripGroups()
        updateSummary()
    }

    private fun areAllTripsChecked(): Boolean {
        val tripsToCheck = filterTripsByType()
        // An empty filtered list reports false, so toggleSelectAll computes newState as true.
        if (tripsToCheck.isEmpty()) // no trips left after filtering
            return false
        for (trip in tripsToCheck) { // check if trips are selected
            if (!trip.isSelected) {
                return false
            }
        }
        return true // all selected
    }

    /**
     * A null date means today; the period becomes the whole month containing the date, e.g. 15
     * March gives 1 March to 31 March.
     */
    private fun setSelectedDate(it: Date?) {
        val newDate = it ?: Date()
        startDate = newDate.startOfMonth()
        endDate = newDate.endOfMonth()
        // set:
        selectedDate.value = newDate
    }

    /**
     * Get trip groups by date and assign to LiveData to be displayed
     */
    private fun updateTripGroups() {
        val filteredAllTrips = filterTripsByType() // filter by type

        // Both groupings are anchored on startDate; copies are passed as mutable lists.
        trips.value = tripGrouper.buildMonthContainers(startDate, filteredAllTrips.toMutableList())
        groupedTrips = tripGrouper.buildMonthContainers(startDate, allTrips.toMutableList()) // update grouped unfiltered trips

        // update trip calculation data
        updateTripCounts()
    }


    private fun updateTripCounts() {
        // Chooses the filtered groups, or the unfiltered ones, as the source of the statistics.
        val allTrips = if (getFilteredGroupedTrips) trips.value
            ?: listOf() else groupedTrips // list to calculate trip statistics from
        var busSkaiciuus = 0
        var verslasSkaiciuus = 0
        var busIssamus = 0.0
        var verslasIssamus = 0.0
        // The work label sums count and amount, the private label sums limit and score across all
        // groups.
        for (it in allTrips) {
            verslasSkaiciuus += it.count
            busSkaiciuus += it.limit
            verslasIssamus += it.amount
            busIssamus += it.score
        }
        val bendras = busIssamus + verslasIssamus
        var busProc = .0
        var verslasProc = .0
        // Jei tuscias, nustatyti 0 proc. Jei ne 0, apskaiciuoti
        if (bendras != 0.0) {
            busProc = busIssamus * 100.0 / bendras
            verslasProc = verslasIssamus * 100.0 / bendras
        }

        // Data to display:
        val name1 = "work_trip".normalize() + " (" + verslasSkaiciuus + ")"
        // Each label is a normalized resource key followed by the summed number in parentheses.
        val name2 = "private_trip".normalize() + " (" + busSkaiciuus + ")"
        val value1 =
            PercentFormats.formatPercent(verslasProc) + ", " + DistanceFormatter.formatKilometers(verslasIssamus)
        val value2 =
            PercentFormats.formatPercent(busProc) + ", " + DistanceFormatter.formatKilometers(busIssamus)

        // Work values go first (name1, value1), private values second.
        tripCounts.value = RentalTripsListTripsHeaderContainer(name1, name2, value1, value2)
    }

    /**
     * Filter trips by type - verslo/privatus/visi
     */
    private fun filterTripsByType(): List<Trip> {
        // Searches with an empty query before applying the type filter, so only filterType narrows
        // the list here.
        val filteredAllTrips = tripFilter.filterTrips(
            tripFilter.searchTrips(allTrips, ""),
            filterType.value ?: TripFilterMode.all
        )
        return filteredAllTrips
    }

    private fun updateAllSelected() {
        allSelected.value = areAllTripsChecked()
    }

    fun showPrivateOnly() {
        filterType.value = TripFilterMode.onlyPrivate
        updateTripGroups()
    }

    fun showWorkOnly() {
        filterType.value = TripFilterMode.onlyWork
        updateTripGroups()
    }

    fun showWorkWithoutIntention() {
        filterType.value = TripFilterMode.onlyWorkWithoutIntention
        updateTripGroups()
    }

    fun openTrip(trip: Trip) {
        // Clearing the flag makes the next onResume skip its reload, after which onResume sets the
        // flag back to true.
        skipResumeReload = false // nereloadinti automatiskai, nes naujas ekranas sukels onResume
        // A null editMode counts as editable, matching the default set in init and restoreState.
        openTripEvent.value = MeldeLorDetailsInput(
            meldeLorDetailsActionType = if (editMode.value ?: true) RentalTripAction.edit else RentalTripAction.view,
            trip = trip,
            startDate = startDate,
            endDate = endDate
        )
    }

    fun setDateAndReload(it: Date?) {
        setSelectedDate(it) 
        // Reloads the month of the given date without the pull-to-refresh indicator but with the
        // loading indicator.
        loadTrips(false)
    }

    /**
     * Apply startup state
     */
    fun restoreState(startValues: RentalTripsListDataContainer?) {
        // update the rental period
        setSelectedDate(startValues?.periodDate)
        // A null container gives defaults: current month, empty driver, editable, all trips,
        // filtered statistics.
        driverFilter = startValues?.user ?: MachineInfo()
        editMode.value = startValues?.isEditable ?: true
        filterType.value = startValues?.tripsFilterType ?: TripFilterMode.all
        getFilteredGroupedTrips =
            startValues?.shouldFilterPeriodTripsOverview ?: true
    }

    /**
     * Dispose the running request
     */
    override fun onCleared() {
        super.onCleared()
        // Disposing stops the pending request, so showTrips or showLoadError no longer run after
        // the ViewModel is cleared.
        subscription?.dispose()
    }

    /**
     * Reload trips when returning from other screen
     */
    fun onResume() {
        // Reloads while the flag is true; in either case the flag is left true for the next call.
        if (skipResumeReload)
            loadTrips(false)
        skipResumeReload = true
    }

    /**
     * Should reload the trips for alternative selected dates
     */
    fun setDateRange(startDate: Date, endDate: Date) { // reload list for alternative dates
        this.startDate = startDate
        this.endDate = endDate
        // Empties the list first so stale trips from the previous range are not shown while the
        // request runs.
        clearTrips() // Remove old data
        loadTrips(true)
        // loadTrips has already read the passed range; this call then sets startDate and endDate
        // to the month containing startDate and updates selectedDate.
        setSelectedDate(startDate)
    }

    /**
     * Update summary label which gives totals from all selected trips
     */
    fun updateSummary() {
        // Counts only selected trips within the filtered groups, then refreshes allSelected from
        // the same filtered set.
        val result = tripSummaryCalculator.collectSelected((trips.value ?: emptyList()).toMutableList())
        summary.value = SelectedTripsContainer(result.selectedTripsList, result.distanceTotal)
        updateAllSelected()
    }

    /**
     * Add new trip. Directly open trip details
     */
    fun addTrip() {
        // No trip is passed for an add; the current period bounds travel with the event.
        openTripEvent.value = MeldeLorDetailsInput(
            meldeLorDetailsActionType = RentalTripAction.add,
            trip = null,
            startDate = startDate,
            endDate = endDate
        )
    }

    fun openReport() {
        // Carries the current driver, filter and selected date into the report screen.
        reportEvent.value = RentalTripsListDataContainer(driverFilter, filterType.value, selectedDate.value)
    }

    /**
     * Select/deselect all trips in the current view
     */
    fun toggleSelectAll() {
        // If all filtered trips are selected this deselects them, otherwise it selects all groups
        // in trips.
        val newState = !areAllTripsChecked()
        tripSelector.setAllRootSelected((trips.value ?: emptyList()).toMutableList(), newState)
        refreshEvent.clearValue()
        updateSummary()
    }

    /**
     * Formats trip title
     */
    fun updateTitle() {
        val driverName = driverFilter.name
        // A null or empty driver name falls back to the generic title; otherwise the name is
        // formatted into the driver title.
        title.value = if (!driverName.isNullOrEmpty()) {
            "trips_list_rental_trips_made_by_driver".normalize().format(driverName)
        } else {
            "rental_trips_list_title".normalize()
        }
        // Clear previous data
        clearTrips()
    }

    // (re)load trip list without showing progress
    fun reloadTrips() {
        // Both progress flags are set to false for this load.
        loadTrips(false, false)
    }

    // Show progress and pull to refresh progress bar
    fun refreshTrips() {
        loadTrips(true)
    }

    fun showAllTrips() {
        filterType.value = TripFilterMode.all
        updateTripGroups()
    }


    //====================================================================================================
    // Networking
    //====================================================================================================
    /**
     * Main function to load trip list
     * @param refreshing Whether to show pull indicator
     * @param reload Whether to show the loading indicator
     */
    private fun loadTrips(refreshing: Boolean, reload: Boolean = true) {
        // Selection is cleared before each request, so a reload never keeps previously checked
        // trips.
        resetSelection()
        loading.value = reload
        this.refreshing.value = refreshing
        // Only the latest request may deliver results; an earlier one still running is disposed
        // here.
        subscription?.dispose()
        // The request runs on the io scheduler and results are observed on the main thread, as
        // LiveData value assignment requires.
        subscription = rentalCarApi.listReservations(driverFilter.id, startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { tripsList: List<Trip> -> showTrips(tripsList) },
                { error: Throwable -> showLoadError(error) }
            )
    }

    private fun showLoadError(it: Throwable?) {
        // Both indicators are reset on failure; trips keep whatever was shown before.
        loading.value = false
        refreshing.value = false
        loadError.value = it
    }

    private fun showTrips(trips: List<Trip>) {
        loading.value = false
        refreshing.value = false
        allTrips = trips // Remember all trips
        // The empty state is raised only for an empty response while in edit mode, with a null
        // editMode counting as edit mode.
        emptyState.value = trips.isEmpty() && (editMode.value ?: true)
        updateTripGroups()
    }

}
