/*
 * Drives a screen where a recorded trip is split at one route point into two parts, each with its
 * own usage type. restoreState supplies the trip, and reloadTrip sets the default type pair and
 * fetches the route, whose points are filtered and given running distances before a default split
 * point is picked. Map taps or time picks move splitIndex, and buildSplitSummary turns it into two
 * coordinate lists, a split time and two distances, which are pushed into LiveData holders for the
 * view. refreshSplit sends the split time and types to ReportApi.createOrder; the outcome arrives
 * as splitEvent, failureEvent or errorEvent. Rx work runs on the io scheduler and results are
 * delivered on the main thread, so every LiveData write happens there.
 */
package app.tripsplit

import android.location.Location
import app.analytics.AnalyticsApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.UsageType
import app.geofence.model.GeoPoint
import app.i18n.normalize
import app.i18n.truncateSeconds
import app.journal.entity.LoggedRouteCoordinates
import app.journal.entity.Trip
import app.journal.entity.TripResponse
import app.mapping.getOdometerIfPositive
import app.push.token.SettingsStorage
import app.trips.ReportApi
import app.util.SingleLiveEvent
import com.google.android.gms.maps.model.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TripSplitViewModel : ViewModel(), KoinComponent {

    /**
     * Each disposable holds only the latest request of its kind; a new request disposes the
     * previous one, so a stale response can never overwrite newer state.
     */
    private var routeDisposable: Disposable? = null
    private var splitDisposable: Disposable? = null

    private val routeService: ReportApi by inject()
    private val preferenceStore: SettingsStorage by inject()
    private val eventBus: AnalyticsApi by inject()

    private val tabs = MutableLiveData<List<TripSplitViewMode>>()
    private val title = MutableLiveData<String>()
    private val subtitle = MutableLiveData<String>()
    private val loadingVisible = MutableLiveData<Boolean>()
    private val busy = MutableLiveData<Boolean>()
    val failureEvent = SingleLiveEvent<TripResponse>()
    val errorEvent = SingleLiveEvent<Throwable>()
    private val expanded = MutableLiveData<Boolean>()
    private val hasRoute = MutableLiveData<Boolean>()
    private val canSplit = MutableLiveData<Boolean>()
    private val splitTypes = MutableLiveData<TripTypesState>()
    private val selectedPoint = MutableLiveData<GeoPoint>()
    private val tripSummary = MutableLiveData<TripSplitMapContainer>()
    private val pointDetails = MutableLiveData<TripSplitPointsMapContainer>()
    val refreshEvent = SingleLiveEvent<Void>()
    val navigateEvent = SingleLiveEvent<Void>()
    private val mapState = MutableLiveData<TripSplitContainer>()
    val recenterEvent = SingleLiveEvent<Void>()
    val splitEvent = SingleLiveEvent<Trip>()

    /**
     * Holds an empty Trip until restoreState runs, so code reading trip fields before that sees
     * default values, not null.
     */
    private var trip: Trip = Trip()
    private var selectedIndex: Int = -1
    /**
     * Holds the output of addDistances, so every entry here had both coordinates when loaded and
     * carries a cumulative distance in meters; every index used in this class refers to this
     * filtered list.
     */
    private var routePoints: List<LoggedRouteCoordinates> = emptyList()
    /**
     * Index into routePoints of the split point, which belongs to both parts; it can be -1 or
     * point past the end when the list is empty, which refreshSplit guards against.
     */
    private var splitIndex: Int = 0
    /**
     * Counts route requests still in flight, and the spinner shows while it is above zero.
     */
    private var loadingCount: Int = 0
    /**
     * Set by enableAutoPublish so that a route arriving later still publishes the full split
     * state.
     */
    private var updatePending: Boolean = false

    /**
     * These getters return the same mutable holders, so anything observing them sees the values
     * this class writes.
     */
    val subtitleLive: MutableLiveData<String> get() = subtitle
    val tabsLive: MutableLiveData<List<TripSplitViewMode>> get() = tabs
    val titleLive: MutableLiveData<String> get() = title
    val busyLive: MutableLiveData<Boolean> get() = busy
    val loadingLive: MutableLiveData<Boolean> get() = loadingVisible
    val hasRouteLive: MutableLiveData<Boolean> get() = hasRoute
    val expandedLive: MutableLiveData<Boolean> get() = expanded
    val canSplitLive: MutableLiveData<Boolean> get() = canSplit
    val splitTypesLive: MutableLiveData<TripTypesState> get() = splitTypes
    val selectedPointLive: MutableLiveData<GeoPoint> get() = selectedPoint
    internal val summaryLive: MutableLiveData<TripSplitMapContainer> get() = tripSummary
    internal val pointDetailsLive: MutableLiveData<TripSplitPointsMapContainer> get() = pointDetails
    internal val mapStateLive: MutableLiveData<TripSplitContainer> get() = mapState

    private val eventBusAccess: AnalyticsApi get() = eventBus

    /**
     * Must be paired with exactly one decrementLoading per request, which happens on success, on
     * error or when a running request is disposed.
     */
    private fun incrementLoading() {
        loadingCount++
        updateLoadingState()
    }

    /**
     * Walks the route once, placing each point at or before splitIndex in the start list and each
     * point at or after it in the end list, so the split point ends both lists. With five points
     * and splitIndex 2, the start list holds points 0 to 2 and the end list holds points 2 to 4.
     */
    private fun buildSplitSummary(): TripSplitResult {
        val startCoordinates = ArrayList<GeoPoint>()
        val endCoordinates = ArrayList<GeoPoint>()
        var selectedDistance = 0.0
        var selectedPoint: GeoPoint? = null
        var selectedTime: Date? = null

        routePoints.forEachIndexed { index, coordinate ->
            val lat = coordinate.lat
            val lng = coordinate.long
            if (lat != null && lng != null) {
                val geoPoint = GeoPoint().apply {
                    latitude = lat
                    longitude = lng
                }
                if (index <= splitIndex) {
                    startCoordinates.add(geoPoint)
                }
                if (index >= splitIndex) {
                    endCoordinates.add(geoPoint)
                }
                if (index == splitIndex) {
                    selectedTime = coordinate.localTime
                    // A missing distance keeps the previous value, which is 0.0 at the split point
                    // because only one index matches.
                    selectedDistance = coordinate.distance ?: selectedDistance
                    selectedPoint = geoPoint
                }
            }
        }

        val totalDistance = routePoints.lastOrNull()?.distance
        // The remainder is the last point's cumulative distance minus the split distance, falling
        // back to 0.0 when the last distance is null or the result is negative. With 4200 m in
        // total and 1500 m at the split, this gives 2700 m.
        val remainingDistance = (totalDistance?.minus(selectedDistance)?.takeIf { !(it < 0.0) }) ?: 0.0

        // Distances are divided by 1000 because distanceTo yields meters, so the example above
        // reports 1.5 and 2.7 kilometers.
        return TripSplitResult(
            selectedPoint,
            selectedTime,
            startCoordinates,
            endCoordinates,
            selectedDistance / 1000,
            remainingDistance / 1000
        )
    }

    private fun loadSplitData(targetTrip: Trip, time: Date, primaryType: UsageType, secondaryType: UsageType) {
        // Disposing first keeps only one split order running, so a repeated tap cannot deliver two
        // results.
        splitDisposable?.dispose()
        splitDisposable = routeService.createOrder(targetTrip.tripId, targetTrip.machineId, time, primaryType, secondaryType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { busy.value = true }
            .doFinally { busy.value = false }
            .subscribe(
                { response -> applySplitResult(targetTrip, response.isSuccessful, response.evviTorError) },
                { error -> reportSplitError(error) }
            )
    }

    /**
     * Points lacking latitude or longitude are dropped, and each kept point gets the running sum
     * of straight-line segment lengths in meters, written into the point object itself. Points A,
     * B and C spaced 100 m and 250 m apart get 0, 100 and 350.
     */
    private fun addDistances(source: List<LoggedRouteCoordinates>): List<LoggedRouteCoordinates> {
        val output = ArrayList<LoggedRouteCoordinates>()
        var total = 0.0
        var previous: LatLng? = null

        source.forEach { coordinate ->
            val lat = coordinate.lat
            val lng = coordinate.long
            if (lat != null && lng != null) {
                val current = LatLng(lat, lng)
                if (previous != null) {
                    total += distanceBetween(current, previous!!).toDouble()
                }
                coordinate.distance = total
                output.add(coordinate)
                previous = current
            }
        }

        return output
    }

    /**
     * The failed request still counts as finished, so the loading counter is released before the
     * error is raised.
     */
    private fun reportRouteLoadError(error: Throwable) {
        decrementLoading()
        navigateEvent.clearValue()
        errorEvent.value = error
    }

    private fun applyRouteLoaded(response: List<LoggedRouteCoordinates>) {
        decrementLoading()
        val processed = addDistances(response)
        routePoints = processed
        hasRoute.value = processed.isNotEmpty()
        // An ongoing trip starts with the split at its last point, and any other trip starts at
        // the middle: seven points give index 3. An empty route gives -1 or 0.
        splitIndex = if (trip.isOngoing) {
            routePoints.size - 1
        } else {
            routePoints.size / 2
        }
        // Publishes only if the view already asked for it through enableAutoPublish; otherwise
        // publishing waits for that call.
        if (updatePending) {
            publishSplitState()
        }
    }

    private fun reportSplitError(error: Throwable) {
        errorEvent.value = error
    }

    /**
     * A successful order logs the analytics event before splitEvent fires; an unsuccessful one
     * passes along the response's error object, which may be null.
     */
    private fun applySplitResult(targetTrip: Trip, success: Boolean, error: TripResponse?) {
        if (success) {
            registerSplitListener(targetTrip)
            splitEvent.value = targetTrip
        } else {
            failureEvent.value = error
        }
    }

    private fun updateLoadingState() {
        loadingVisible.value = loadingCount > 0
    }

    private fun distanceBetween(first: LatLng, second: LatLng): Float {
        return Location("").apply {
            latitude = first.latitude
            longitude = first.longitude
        }.distanceTo(Location("").apply {
            latitude = second.latitude
            longitude = second.longitude
        })
    }

    /**
     * The info tab is set together with the map tab. The primary type is work only when the trip
     * is a work trip, and every other type falls back to private.
     */
    private fun updateSplitTypes() {
        val modes = listOf(TripSplitViewMode.map, TripSplitViewMode.info)
        tabs.value = modes

        val tripType = trip.tripType
        val primary = if (tripType == UsageType.workType) UsageType.workType else UsageType.privateType
        // When the type may change, the second part defaults to the opposite type
        val secondary = if (trip.isTripTypeChangeAllowed) {
            if (primary == UsageType.workType) UsageType.privateType else UsageType.workType
        } else {
            primary
        }
        splitTypes.value = TripTypesState(primary, secondary)
    }

    /**
     * Unlike the select methods, this also fills pointDetails with the split point, the route's
     * first point and its last point, which are null on an empty route.
     */
    private fun publishSplitState() {
        val result = buildSplitSummary()

        tripSummary.value = TripSplitMapContainer(
            result.splitCoordinates,
            result.startRouteCoordinatesList,
            result.endRouteCoordinatesList,
            trip.isOngoing,
            routePoints.lastOrNull()?.getOdometerIfPositive()
        )

        pointDetails.value = TripSplitPointsMapContainer(
            result.splitCoordinates,
            result.startRouteCoordinatesList.firstOrNull(),
            result.endRouteCoordinatesList.lastOrNull()
        )

        mapState.value = TripSplitContainer(
            trip.startTime,
            trip.endTime,
            result.splitDate,
            result.startDistance,
            result.endDistance
        )

        refreshEvent.clearValue()
    }

    /**
     * Linear scan by real-world distance. The strict comparison keeps the earliest index on ties,
     * and null comes back when no point has both coordinates.
     */
    private fun findNearestIndex(coordinate: LatLng): Int? {
        var bestIndex: Int? = null
        var bestDistance = Float.MAX_VALUE

        routePoints.forEachIndexed { index, point ->
            val lat = point.lat
            val lng = point.long
            if (lat != null && lng != null) {
                val distance = distanceBetween(coordinate, LatLng(lat, lng))
                if (distance < bestDistance) {
                    bestDistance = distance
                    bestIndex = index
                }
            }
        }

        return bestIndex
    }

    /**
     * Compares times only after passing both through truncateSeconds, skips points without a local
     * time, and keeps the earliest index among equal differences.
     */
    private fun findNearestIndexByTime(targetTime: Date): Int? {
        var bestIndex: Int? = null
        var bestDiff = Long.MAX_VALUE

        routePoints.forEachIndexed { index, point ->
            val pointTime = point.localTime?.truncateSeconds()
            if (pointTime != null) {
                val diff = Math.abs(pointTime.time - targetTime.truncateSeconds().time)
                if (diff < bestDiff) {
                    bestDiff = diff
                    bestIndex = index
                }
            }
        }

        return bestIndex
    }

    private fun decrementLoading() {
        loadingCount--
        if (loadingCount < 0) {
            loadingCount = 0
        }
        updateLoadingState()
    }

    private fun loadRoutePoints() {
        // Disposing a request that is still running stops its callbacks, so the count it holds has
        // to be released here or the spinner would stay visible.
        routeDisposable?.let { if (!it.isDisposed) { it.dispose(); decrementLoading() } }
        incrementLoading()
        routeDisposable = routeService.getDriverRankings(trip.tripId, trip.machineId, trip.startTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> applyRouteLoaded(response) },
                { error -> reportRouteLoadError(error) }
            )
    }

    private fun registerSplitListener(targetTrip: Trip) {
        eventBusAccess.logEvent("TripSplit", SplitParamsMap(targetTrip))
    }

    /**
     * Does nothing unless splitIndex is a valid index, the split point has a local time and a type
     * pair exists.
     */
    fun refreshSplit() {
        if (splitIndex in 0 until routePoints.size) {
            val timestamp = routePoints[splitIndex].localTime ?: return
            val types = splitTypes.value ?: return
            loadSplitData(trip, timestamp, types.secondType, types.firstType)
        }
    }

    fun emitRecenter() {
        recenterEvent.clearValue()
    }

    /**
     * A never-set value counts as collapsed, so the first toggle expands.
     */
    fun toggleExpanded() {
        expanded.value = !(expanded.value ?: false)
    }

    /**
     * Types are set before the route request so the split types are in place whatever the response
     * time.
     */
    fun reloadTrip() {
        updateSplitTypes()
        loadRoutePoints()
    }

    fun toggleFirstSplitType() {
        val current = splitTypes.value
        // Only private and work are flipped; any other type is kept unchanged, and a missing state
        // reads as private.
        val first = when (val type = current?.firstType ?: UsageType.privateType) {
            UsageType.privateType -> UsageType.workType
            UsageType.workType -> UsageType.privateType
            else -> type
        }
        splitTypes.value = TripTypesState(current?.secondType ?: UsageType.privateType, first)
    }

    /**
     * Moves the split to the route point nearest the tap and redraws the route halves and the time
     * and distance panel, leaving pointDetails unchanged; a tap with no usable route changes
     * nothing.
     */
    fun selectNearestPoint(coordinate: LatLng) {
        findNearestIndex(coordinate)?.let { index ->
            splitIndex = index
            val result = buildSplitSummary()
            tripSummary.value = TripSplitMapContainer(
                result.splitCoordinates,
                result.startRouteCoordinatesList,
                result.endRouteCoordinatesList,
                trip.isOngoing,
                routePoints.lastOrNull()?.getOdometerIfPositive()
            )
            mapState.value = TripSplitContainer(
                trip.startTime,
                trip.endTime,
                result.splitDate,
                result.startDistance,
                result.endDistance
            )
        }
    }

    /**
     * Covers both orders of events: if the route is already loaded it publishes now, and otherwise
     * applyRouteLoaded publishes once the route arrives.
     */
    fun enableAutoPublish() {
        updatePending = true
        if (routePoints.isNotEmpty()) {
            publishSplitState()
        }
    }

    /**
     * Moves the split like selectNearestPoint but updates only the marker position and the panel,
     * leaving the drawn route halves as they were.
     */
    fun selectPointByCoordinate(coordinate: LatLng) {
        findNearestIndex(coordinate)?.let { index ->
            splitIndex = index
            val result = buildSplitSummary()
            selectedPoint.value = result.splitCoordinates
            mapState.value = TripSplitContainer(
                trip.startTime,
                trip.endTime,
                result.splitDate,
                result.startDistance,
                result.endDistance
            )
        }
    }

    fun toggleSecondSplitType() {
        val current = splitTypes.value
        // Same flip rule as toggleFirstSplitType, applied to the value read from secondType.
        val second = when (val type = current?.secondType ?: UsageType.privateType) {
            UsageType.privateType -> UsageType.workType
            UsageType.workType -> UsageType.privateType
            else -> type
        }
        splitTypes.value = TripTypesState(second, current?.firstType ?: UsageType.privateType)
    }

    fun requestLocationIfNeeded() {
        // The stored flag is set right away, so this runs only on the first call ever for this
        // preference store.
        if (!preferenceStore.isEvviTorHelperMessageShown()) {
            recenterEvent.clearValue()
            preferenceStore.setEvviTorHelperMessageShown(true)
        }
    }

    /**
     * A null source leaves an empty Trip, and splitting is allowed only when the trip permits a
     * type change.
     */
    fun restoreState(source: TripSplitInputDataContainer?) {
        selectedIndex = source?.machineId ?: -1
        trip = source?.trip ?: Trip()
        title.value = (if (trip.isOngoing) "split_ongoing_trip" else "split_trip").normalize()
        subtitle.value = (if (trip.isOngoing) "split_ongoing_trip" else "split_trip").normalize()
        canSplit.value = trip.isTripTypeChangeAllowed
    }

    fun selectPointByTime(targetTime: Date?) {
        // A null time or a route with no timed points leaves the split where it was.
        targetTime?.let { time ->
            findNearestIndexByTime(time)?.let { index ->
                splitIndex = index
                val result = buildSplitSummary()
                tripSummary.value = TripSplitMapContainer(
                    result.splitCoordinates,
                    result.startRouteCoordinatesList,
                    result.endRouteCoordinatesList,
                    trip.isOngoing,
                    routePoints.lastOrNull()?.getOdometerIfPositive()
                )
                mapState.value = TripSplitContainer(
                    trip.startTime,
                    trip.endTime,
                    result.splitDate,
                    result.startDistance,
                    result.endDistance
                )
            }
        }
    }

    fun swapSplitTypes() {
        splitTypes.value?.let { current ->
            splitTypes.value = TripTypesState(current.firstType, current.secondType)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing both streams stops callbacks from writing to LiveData after the ViewModel is
        // gone.
        routeDisposable?.dispose()
        splitDisposable?.dispose()
    }
}

/**
 * Analytics parameters for the split event, holding one entry whose value is "true" or "false".
 */
class SplitParamsMap(trip: Trip) : HashMap<String, String>() {
    init {
        this["TripIsOngoing"] = trip.isOngoing.toString()
    }
}
