/*
 * Base map-screen ViewModel in which subclasses supply the items and the fetching, while this
 * class runs the location lookup, the loading, the selection and the publishing. requestLocation
 * either hands the lookup to the UI through locationRequestEvent and waits, or loads at once. When
 * a location arrives, it either loads items near it or pairs it with a pending item as a route
 * request. Fetched items pass through handleItems to the subclass's setItems and are then
 * published. publishItems does nothing until onMapReady has run. setSelectionState should be
 * called before requestLocation or resetMapState, because both read the flags it sets.
 */
package app.mapoverlay2

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import com.google.android.gms.maps.model.LatLng
import app.i18n.normalize
import location.LocationProvider
import app.machines3.MapRouteRequest as RouteRequest
import app.map.MapDrawableItem
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import app.util.SingleLiveEvent
import java.util.Date

abstract class MapViewModel : ViewModel(), KoinComponent {

    /**
     * Injected lazily through Koin, and used only by loadMapItems for location updates.
     */
    val mapManager: LocationProvider by inject()

    /**
     * Written only by publishItems, so it stays unset until the map reports ready.
     */
    val itemsContainerLiveData = MutableLiveData<MapDrawableItemsContainer>()
    val keywordLiveData = MutableLiveData<String>()
    val searchTextLiveData = MutableLiveData<String>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val searchActiveLiveData = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val locationPairEvent = SingleLiveEvent<RouteRequest>()
    val providerDisabledEvent = SingleLiveEvent<Void>()
    val locationUnavailableEvent = SingleLiveEvent<Void>()
    val overlayContainerEvent = SingleLiveEvent<MapDrawableItemOverlayContainer>()
    val clearEvent = SingleLiveEvent<Void>()
    val locationRequestEvent = SingleLiveEvent<Void>()
    val lastUpdatedEvent = SingleLiveEvent<Date>()
    val loadingStartedEvent = SingleLiveEvent<Void>()
    val noResultsEvent = SingleLiveEvent<Void>()
    val noInternetEvent = SingleLiveEvent<Void>()
    val missingItemIndexEvent = SingleLiveEvent<Int>()
    val itemSelectedEvent = SingleLiveEvent<MapDrawableItem>()
    val selectedItemEvent = SingleLiveEvent<MapDrawableItem>()
    val itemChangedEvent = SingleLiveEvent<MapDrawableItem>()
    val focusIndexEvent = SingleLiveEvent<Int>()

    /**
     * Subscription created by loadMapItems and disposed in onCleared.
     */
    private var mapDisposable: Disposable? = null
    /**
     * Index from setSelectionState, resolved by handleItems after a load.
     */
    private var pendingItemIndex: Int? = null
    private var isNeedToShowUserLocation: Boolean = false
    /**
     * When true, loads need a real location: requestLocation defers to the UI, and loadItemsNear
     * rejects a null location.
     */
    private var isNeedToRequestLocation: Boolean = false
    /**
     * Armed by resetMapState and cleared by publishItems after a non-empty publish, so the camera
     * fits all items once per reset.
     */
    private var isNeedToFitAllItems: Boolean = false
    /**
     * Decides whether a received location reloads items (true) or completes a pending route
     * (false).
     */
    private var isWaitingForLocation: Boolean = false
    private var isMapReady: Boolean = false
    private var currentLocation: Location? = null
    /**
     * Item waiting for the current location so that a route request can be built.
     */
    private var pendingItem: MapDrawableItem? = null
    private var selectedItem: MapDrawableItem? = null
    /**
     * Items sorted by distance from the selection; cleared together with selectedItem.
     */
    private var visibleItems: List<MapDrawableItem> = emptyList()
    /**
     * Current fetch, disposed before each new one so that only the latest result is handled.
     */
    private var locationDisposable: Disposable? = null

    abstract val allItems: List<MapDrawableItem>
    /**
     * Changed only through onSearchKeywordChanged.
     */
    protected var searchKeyword: String = ""
        private set

    /**
     * Selects the item nearest the tapped point, and does nothing when allItems is empty.
     */
    fun onMapClicked(latLng: LatLng) {
        val referenceLocation = createLocation(latLng.latitude, latLng.longitude)
        sortByDistance(allItems, referenceLocation).firstOrNull()?.let { nearestItem ->
            applySelectedItem(nearestItem)
        }
    }

    fun selectItem(mapDrawableItem: MapDrawableItem) {
        applySelectedItem(mapDrawableItem)
    }

    /**
     * Clearing the waiting flag routes the next received location to the route branch of
     * onLocationReceived instead of a reload.
     */
    fun onItemLocateRequested(mapDrawableItem: MapDrawableItem) {
        pendingItem = mapDrawableItem
        isWaitingForLocation = false
        locationRequestEvent.clearValue()
    }

    fun setFocusIndex(index: Int) {
        focusIndexEvent.value = index
    }

    fun onRefresh() {
        requestLocation()
    }

    fun onSearchStarted() {
        clearSelectionState()
        searchActiveLiveData.value = true
        // Passing true forces the camera to fit the results.
        publishItems(true)
    }

    fun onSearchStopped() {
        clearSelectionState()
        searchActiveLiveData.value = false
    }

    /**
     * Resets the keyword and search text, arms a one-time fit, then starts the location and load
     * flow.
     */
    open fun resetMapState() {
        keywordLiveData.value = "map".normalize()
        searchTextLiveData.value = ""
        isNeedToFitAllItems = true
        requestLocation()
    }

    fun reload() {
        loadMapItems()
    }

    fun onLocationError(error: Throwable) {
        // While a load is waiting for location, the failure is reported as no results, plus either
        // a provider-disabled or an unavailable event chosen from the error message. pendingItem
        // is kept.
        if (isWaitingForLocation) {
            noResultsEvent.clearValue()
            if (error.message?.contains("ProviderDisabled") == true) {
                providerDisabledEvent.clearValue()
            } else {
                locationUnavailableEvent.clearValue()
            }
            return
        }

        locationUnavailableEvent.clearValue()
        // Outside a load, a failure drops the pending route target.
        pendingItem = null
    }

    fun onLocationReceived(currentLocation: Location) {
        this.currentLocation = currentLocation

        when {
            // A location that was awaited for a load triggers the fetch near it.
            isWaitingForLocation -> loadItemsNear(currentLocation)

            else -> {
                pendingItem?.let { item ->
                    val targetLocation = Location("").apply {
                        latitude = item.latitude
                        longitude = item.longitude
                    }
                    // Pairs the user's position with the item's coordinates for routing.
                    locationPairEvent.value = RouteRequest(currentLocation, targetLocation)
                }
                // Reset on every non-waiting location, so each locate request yields at most one
                // route request.
                pendingItem = null
            }
        }
    }

    fun loadMapItems() {
        // Subscribes to the renewed location stream, routing results to onLocationReceived and
        // onLocationError, and then asks the provider for a fix.
        mapDisposable = mapManager.renewLocationSubject()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingLiveData.value = true
            }.doFinally {
                loadingLiveData.value = false
            }.subscribe(
                { currentLocation -> onLocationReceived(currentLocation) },
                { throwable -> onLocationError(throwable) })
        mapManager.requestLocation()
    }

    fun onNoResults() {
        noResultsEvent.clearValue()
    }

    fun onClearClicked() {
        clearSelectionState()
    }

    fun onMapReady() {
        isMapReady = true
        // Publishes any items that arrived before the map was ready, fitting them if a reset is
        // still pending.
        publishItems(isNeedToFitAllItems)
    }

    fun onSearchKeywordChanged(newKeyword: String) {
        // The selection is cleared and the items are republished with a fit after the keyword
        // changes.
        searchKeyword = newKeyword
        clearSelectionState()
        publishItems(true)
    }

    /**
     * Records and announces the selection without recomputing visibleItems, unlike
     * applySelectedItem.
     */
    fun setSelectedItem(mapDrawableItem: MapDrawableItem) {
        selectedItem = mapDrawableItem
        selectedItemEvent.value = mapDrawableItem
        itemChangedEvent.value = mapDrawableItem
    }

    fun setSelectionState(index: Int?, showUserLocation: Boolean, requestLocation: Boolean) {
        pendingItemIndex = index
        isNeedToShowUserLocation = showUserLocation
        isNeedToRequestLocation = requestLocation
    }

    /**
     * Both subscriptions are disposed so that no callback reaches a cleared ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        mapDisposable?.dispose()
        locationDisposable?.dispose()
    }

    /**
     * Re-resolves the visible items against the current allItems by id, keeping the distance order
     * and dropping ids that are gone. For example, visible [A,B,C] with a reloaded list holding
     * only A and C gives [A,C] with the fresh data. Nothing is emitted without a selection or with
     * an empty visible list.
     */
    protected fun publishOverlayContainer() {
        val selected = selectedItem ?: return
        if (visibleItems.isEmpty()) {
            return
        }

        val overlayItems = visibleItems.mapNotNull { visibleItem ->
            allItems.find { it.id == visibleItem.id }
        }

        overlayContainerEvent.value = MapDrawableItemOverlayContainer(
            currentMapDrawableItem = selected,
            mapDrawableItemsList = overlayItems
        )
    }

    /**
     * Sorts every item by distance from the chosen one, so the chosen item comes first at distance
     * 0, followed by its nearest neighbours.
     */
    protected fun applySelectedItem(mapDrawableItem: MapDrawableItem) {
        val referenceLocation = createLocation(mapDrawableItem.latitude, mapDrawableItem.longitude)
        val sortedItems = sortByDistance(allItems, referenceLocation)

        selectedItem = mapDrawableItem
        visibleItems = sortedItems

        overlayContainerEvent.value = MapDrawableItemOverlayContainer(
            currentMapDrawableItem = mapDrawableItem,
            mapDrawableItemsList = sortedItems
        )
    }

    /**
     * Exits early until onMapReady, and showUserLocation comes from setSelectionState.
     */
    protected fun publishItems(isFitAllItems: Boolean) {
        if (!isMapReady) {
            return
        }

        val items = allItems
        itemsContainerLiveData.value =
            MapDrawableItemsContainer(
                items,
                isFitAllItems,
                isNeedToShowUserLocation
            )

        // The fit flag is consumed only when something was drawn, so an empty result keeps the fit
        // for the next non-empty publish.
        if (items.isNotEmpty()) {
            isNeedToFitAllItems = false
        }
    }

    /**
     * Resets the selection together with the sorted list that depends on it.
     */
    protected fun clearSelectionState() {
        selectedItem = null
        visibleItems = emptyList()
        clearEvent.clearValue()
    }

    protected fun requestLocation() {
        // When location is required, the UI is asked for it, and the load waits for
        // onLocationReceived.
        if (isNeedToRequestLocation) {
            isWaitingForLocation = true
            locationRequestEvent.clearValue()
            return
        }

        loadItemsNear(null)
    }

    protected fun loadItemsNear(location: Location?) {
        // A load that needs location but has none is reported as an error instead of fetching.
        if (isNeedToRequestLocation && location == null) {
            handleError(ApiException.unknownError())
            return
        }

        // Disposing the previous fetch stops a stale response from overwriting newer items.
        locationDisposable?.dispose()
        locationDisposable = fetchItems(location)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingStartedEvent.clearValue()
                loadingLiveData.value = true
            }.doFinally {
                loadingLiveData.value = false
            }.subscribe(
                { items -> handleItems(items) },
                { error -> handleError(error) })
    }

    abstract fun fetchItems(location: Location?): Single<List<MapDrawableItem>>
    abstract fun setItems(items: List<MapDrawableItem>)
    abstract fun findItemByIndex(index: Int?): MapDrawableItem?
    abstract fun setLoading(isLoading: Boolean)
    abstract fun onError(throwable: Throwable)
    abstract fun showItem(item: MapDrawableItem)

    /**
     * The subclass hook runs first, then exactly one of the no-internet or no-results events, then
     * the error itself.
     */
    private fun handleError(error: Throwable) {
        onError(error)
        if (error is ApiException &&
            error.errorCode == ApiErrorCode.NO_INTERNET_ACCESS
        ) {
            noInternetEvent.clearValue()
        } else {
            noResultsEvent.clearValue()
        }
        errorEvent.value = error
    }

    private fun handleItems(items: List<MapDrawableItem>) {
        // A non-empty result stamps the update time, and an empty one signals no results.
        if (items.size > 0) {
            lastUpdatedEvent.value = Date()
        } else {
            noResultsEvent.clearValue()
        }

        // setItems runs before the two publish calls that read allItems.
        setItems(items)
        publishOverlayContainer()
        publishItems(isNeedToFitAllItems)

        // Only a positive pending index is resolved: a matching item is selected and focused,
        // otherwise the index is reported as missing.
        pendingItemIndex?.takeIf { it > 0 }?.let { index ->
            findSelectedItem()?.let {
                itemSelectedEvent.value = it
                applySelectedItem(it)
            } ?: run {
                missingItemIndexEvent.value = index
            }
            pendingItemIndex = null
        }
    }

    private fun findSelectedItem(): MapDrawableItem? {
        // Items with a latitude or longitude of exactly 0.0 count as not found.
        return pendingItemIndex?.let { findItemByIndex(it) }?.takeIf {
            it.latitude != 0.0 && it.longitude != 0.0
        }
    }

    // Nearest items to the reference location come first.
    private fun sortByDistance(
        items: List<MapDrawableItem>,
        referenceLocation: Location
    ): List<MapDrawableItem> {
        // Compares straight-line distances in metres. For example, items 5 km and 2 km from the
        // reference sort as the 2 km item first, and the input list is left unchanged.
        return items.sortedWith { a, b ->
            val distanceA = createLocation(a.latitude, a.longitude)
                .distanceTo(
                    createLocation(referenceLocation.latitude, referenceLocation.longitude)
                )
            val distanceB = createLocation(b.latitude, b.longitude)
                .distanceTo(
                    createLocation(referenceLocation.latitude, referenceLocation.longitude)
                )
            distanceA.compareTo(distanceB)
        }
    }

    private fun createLocation(latitude: Double, longitude: Double): Location {
        return Location("").apply {
            this.latitude = latitude
            this.longitude = longitude
        }
    }
}
