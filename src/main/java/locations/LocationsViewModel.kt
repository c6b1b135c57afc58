/*
 * Fetches geofences from the API service, sorts them by name, and caches the result. It then
 * publishes the cached list narrowed by the selected tab and the search keyword. Loading, error
 * and navigation state reach the screen through LiveData and event fields. Network calls
 * (`loadTabs`, `onRefresh`, `onResume`, `onLocationAdded`) replace the cache. Tab changes,
 * searches and `reapplyFilters` only re-filter the cached list. A single disposable keeps at most
 * one fetch subscribed.
 */
package locations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.geofence.model.Geofence
import app.i18n.normalize
import app.location.LocationDetailsAction
import app.location.LocationInputDataContainer
import app.locations.LocationFilterType
import app.locations.LocationsFilter
import app.locations.LocationsSorter
import app.fleet2.TripMode
import app.paging.PagingTabItem
import app.remote.ApiService
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.tortevio.vallevel.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LocationsViewModel : ViewModel(), KoinComponent {
    private var disposable: Disposable? = null

    /**
     * These are injected lazily, so each dependency is resolved on the first `.value` access
     * rather than when the view model is built.
     */
    private val dataSource: Lazy<ApiService>
    private val locationFilter: Lazy<LocationsFilter>
    private val locationMapper: Lazy<LocationsSorter>
    private val locationsListLiveData: MutableLiveData<LocationsListDataContainer>
    private val loadingLiveData: MutableLiveData<Boolean>
    private val tabsLiveData: MutableLiveData<List<PagingTabItem>>
    private val searchVisibleLiveData: MutableLiveData<Boolean>
    private val errorEvents: SingleLiveEvent<Throwable>
    private val navigationEvents: SingleLiveEvent<LocationInputDataContainer>
    private val countLiveData: MutableLiveData<Int>

    /**
     * Sorted copy of the last successful fetch. It stays empty until a fetch succeeds, so
     * filtering before then publishes an empty list with a count of 0.
     */
    private var locations: List<Geofence> = emptyList()
    /**
     * Starts on my locations, so the first publish filters that way even if `selectTab` is never
     * called.
     */
    private var selectedTab = LocationFilterType.myLocations
    private var searchKeyword = ""

    init {
        dataSource = inject<ApiService>()
        locationFilter = inject<LocationsFilter>()
        locationMapper = inject<LocationsSorter>()
        locationsListLiveData = MutableLiveData()
        loadingLiveData = MutableLiveData()
        tabsLiveData = MutableLiveData()
        searchVisibleLiveData = MutableLiveData()
        errorEvents = SingleLiveEvent()
        navigationEvents = SingleLiveEvent()
        countLiveData = MutableLiveData()
    }

    /**
     * These getters return the same mutable instances the view model writes to, not read-only
     * views.
     */
    val locationsListLiveDataPublic: MutableLiveData<LocationsListDataContainer> get() = locationsListLiveData
    val countLiveDataPublic: MutableLiveData<Int> get() = countLiveData
    val tabsLiveDataPublic: MutableLiveData<List<PagingTabItem>> get() = tabsLiveData
    val navigationEventsPublic: SingleLiveEvent<LocationInputDataContainer> get() = navigationEvents
    val errorEventsPublic: SingleLiveEvent<Throwable> get() = errorEvents
    val loadingLiveDataPublic: MutableLiveData<Boolean> get() = loadingLiveData
    val searchVisibleLiveDataPublic: MutableLiveData<Boolean> get() = searchVisibleLiveData

    fun showAddLocation() {
        navigationEvents.value =
            LocationInputDataContainer(
                null,
                LocationDetailsAction.add,
                TripMode.classicUnspecified,
                null,
                R.drawable.location_vehicle_private,
                null,
                true
            )
    }

    fun showSearch() { searchVisibleLiveData.value = true }
    fun hideSearch() { searchVisibleLiveData.value = false }

    fun loadTabs() {
        tabsLiveData.value =
            listOf(
                PagingTabItem(normalize("locations_tab_my_locations"), LocationsTab.myLocations),
                PagingTabItem(normalize("locations_tab_company_locations"), LocationsTab.companyLocations)
            )
        // Tabs are posted before the fetch starts, so `selectTab` can resolve indices while the
        // list is still loading.
        loadLocations(shouldScrollToTop = false)
    }

    fun onRefresh() { loadLocations(shouldScrollToTop = false) }

    fun onResume() { loadLocations(shouldScrollToTop = false) }

    fun onLocationAdded() { loadLocations(shouldScrollToTop = false) }

    /**
     * Re-runs the tab filter and the search over the cached list without any network call, and
     * keeps the scroll position.
     */
    fun reapplyFilters() { publishLocations(shouldScrollToTop = false) }

    /**
     * If `loadTabs` has not run yet, the tabs value is null and this does nothing. It also does
     * nothing if the tab item does not carry a `LocationsTab`.
     */
    fun selectTab(index: Int) {
        (tabsLiveData.value?.get(index)?.anObject as? LocationsTab)?.let { locationsTab ->
            when (locationsTab) {
                LocationsTab.myLocations -> selectedTab = LocationFilterType.myLocations
                LocationsTab.companyLocations -> selectedTab = LocationFilterType.companyLocations
            }
            publishLocations(shouldScrollToTop = false)
        }
    }

    fun search(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        // A new keyword changes the result set, so the list is asked to scroll to the top.
        publishLocations(shouldScrollToTop = true)
    }

    fun openLocation(location: Geofence) {
        // The comparison with `true` handles a nullable flag. A null or false value falls through
        // to the editable private branch. Company locations open view-only with the work icon.
        if (location.companyLocation == true) {
            navigationEvents.value =
                LocationInputDataContainer(
                    location,
                    LocationDetailsAction.view,
                    null,
                    null,
                    R.drawable.location_vehicle_work,
                    null,
                    false
                )
        } else {
            navigationEvents.value =
                LocationInputDataContainer(
                    location,
                    LocationDetailsAction.edit,
                    null,
                    null,
                    R.drawable.location_vehicle_private,
                    null,
                    false
                )
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops an in-flight fetch, so its callbacks no longer write to LiveData after
        // the view model is cleared.
        disposable?.dispose()
    }

    // Cancels a running load before starting a new one.
    private fun loadLocations(shouldScrollToTop: Boolean) {
        // Disposing the previous fetch also fires its `doFinally`, which sets loading to false.
        // The new subscription's `doOnSubscribe` then sets it back to true. A result from the
        // cancelled fetch is never delivered.
        disposable?.dispose()
        // Work runs on the IO scheduler, but results are observed on the main thread. That matters
        // because the LiveData `.value` setters used downstream must run there.
        disposable = dataSource.value
            .listTools()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveDataPublic.value = true }
            .doFinally {
                // Runs after success, after an error, and after disposal alike, so the loading
                // indicator is cleared on every path.
                loadingLiveData.value = false
            }
            .subscribe({ locationsList ->
                postLocations(locationsList, shouldScrollToTop)
            }, { error ->
                postError(error)
            })
    }

    /**
     * The search runs on the tab-filtered list, not on the full cache. For example, 12 cached
     * locations with 5 in the tab and 2 of those matching the keyword publish 2 items and a count
     * of 2.
     */
    private fun publishLocations(shouldScrollToTop: Boolean) {
        val filteredList = locationFilter.value.filterLocations(locations, selectedTab)
        val finalList = locationFilter.value.searchLocations(filteredList, searchKeyword)
        locationsListLiveData.value = LocationsListDataContainer(locationsList = finalList, shouldScrollToTop = shouldScrollToTop)
        countLiveData.value = finalList.size
    }

    private fun postError(error: Throwable) {
        // Only the error event is set. The cached list and the published list keep their previous
        // contents.
        errorEvents.value = error
    }

    private fun postLocations(locations: List<Geofence>, shouldScrollToTop: Boolean) {
        // Sorting happens once per fetch here. Later publishes filter this stored list instead of
        // sorting again.
        this.locations = locationMapper.value.sortByName(locations)
        publishLocations(shouldScrollToTop)
    }
}
