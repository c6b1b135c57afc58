/*
 * Drives a screen that shows, adds, edits and deletes one stored location: a Geofence with a
 * center and a ring of points, plus a name and an intention text. applyInitialState must run
 * before setMap and initializeScreen, because both read the fields it fills. After that, map
 * callbacks, form setters, geocoding and device-location results all rewrite the working location
 * held in _locationHidden. The save path validates the form and sends the working center and
 * points through ApiService. Every outcome is published to the view through LiveData and
 * SingleLiveEvent fields. A shared loading counter drives isLoading while lookups overlap.
 */
package vallevel.location

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.TripMode
import app.geocode.GeocodeError
import app.geocode.GeocoderClient
import app.geofence.model.Geofence
import app.geofence.model.GeoPoint
import app.geofence.model.GeofenceResponse
import app.i18n.normalize
import app.location.LocationDetailsAction
import app.location.LocationInputDataContainer
import app.location.LocationOutputDataContainer
import app.locations.LocationPointsDiffer
import app.map.editor.EditAction
import app.map.editor.MapMarkerEditor
import app.map.editor.MarkerEventListener
import app.mapping.toGeoPoint
import app.remote.ApiService
import app.util.SingleLiveEvent
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import com.google.android.gms.maps.model.LatLng
import api.error.ApiErrorCode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import location.LocationProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LocationEditViewModel :
    ViewModel(),
    MarkerEventListener,
    KoinComponent {

    /**
     * Injected lazily through Koin. This service serves the area query that lists nearby
     * locations, as well as the create, update and delete calls.
     */
    private val locationRepository by inject<ApiService>()
    private val geocoder by inject<GeocoderClient>()
    private val locationProvider by inject<LocationProvider>()
    private val locationComparator by inject<LocationPointsDiffer>()

    // Number of loading operations that are still running
    private var loadingCount = 0
    /**
     * The location being shown or edited. Its center and points are the stored values, while
     * updatedCenter and updatedPoints are working copies that saving sends and change detection
     * compares. It is null until the input data supplies one or coordinates produce a new one.
     */
    private var _locationHidden: Geofence? = null
    private var transportType: TripMode? = null
    /**
     * Coordinates passed in from the input data. They are used only when no location was supplied,
     * to build a new location and look up its name.
     */
    private var _pendingCoordinates: GeoPoint? = null
    private var currentResId: Int? = null
    /**
     * When true, the map marker may be moved, and onMarkerItemAdded rebuilds the location at the
     * tapped point. Otherwise such taps are ignored.
     */
    private var shouldAllowMove = false
    /**
     * Each job handle below is disposed before it is reused and again in onCleared, so at most one
     * request of each kind stays subscribed.
     */
    private var createJobListener: Disposable? = null
    private var updateJobListener: Disposable? = null
    private var deleteJobListener: Disposable? = null
    private var listener: Disposable? = null
    private var currentLocationJob: Disposable? = null
    private var map: MapMarkerEditor? = null
    val visibleFields = MutableLiveData<List<SearchField>>()
    val titleText = MutableLiveData<String>()
    val actionLabel = MutableLiveData<String>()
    private val _confirmEnabled = MutableLiveData<Boolean>()
    val confirmEnabled: MutableLiveData<Boolean> = _confirmEnabled
    private val _progressVisible = MutableLiveData<Boolean>()
    val progressVisible: MutableLiveData<Boolean> = _progressVisible
    private val _editMode = MutableLiveData<Boolean>()
    val editMode: MutableLiveData<Boolean> = _editMode

    private val _locationIconUrl = MutableLiveData<Geofence>()
    val locationIconUrl: MutableLiveData<Geofence> = _locationIconUrl

    private val _refreshMapFragmentEvent = SingleLiveEvent<Void>()
    val refreshMapFragmentEvent: SingleLiveEvent<Void> = _refreshMapFragmentEvent

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: MutableLiveData<Boolean> = _isLoading

    private val _availableLocations = MutableLiveData<List<Geofence>>()
    val availableLocations: MutableLiveData<List<Geofence>> = _availableLocations

    private val searchResults = MutableLiveData<List<Geofence>>()
    val locationsInArea: MutableLiveData<List<Geofence>> = searchResults

    private val _mapSetupError = SingleLiveEvent<Void>()
    val mapSetupError: SingleLiveEvent<Void> = _mapSetupError

    private val _invalidMapState = SingleLiveEvent<String>()
    val invalidMapState: SingleLiveEvent<String> = _invalidMapState

    private val _intentionValidationError = SingleLiveEvent<Void>()
    val intentionValidationError: SingleLiveEvent<Void> = _intentionValidationError

    private val _locationNameValidationError = SingleLiveEvent<Void>()
    val locationNameValidationError: SingleLiveEvent<Void> = _locationNameValidationError

    private val _changesDetected = SingleLiveEvent<Void>()
    val changesDetected: SingleLiveEvent<Void> = _changesDetected

    private val _vehicleIdRequested = SingleLiveEvent<Int>()
    val vehicleIdRequested: SingleLiveEvent<Int> = _vehicleIdRequested

    private val _createFailed = SingleLiveEvent<Void>()
    val createFailed: SingleLiveEvent<Void> = _createFailed

    private val _updateFailed = SingleLiveEvent<Void>()
    val updateFailed: SingleLiveEvent<Void> = _updateFailed

    private val _addressNotFound = SingleLiveEvent<Void>()
    val addressNotFound: SingleLiveEvent<Void> = _addressNotFound

    private val _showInvalidAction = MutableLiveData<Boolean>()
    val showInvalidAction: MutableLiveData<Boolean> = _showInvalidAction

    private val _isUpdating = MutableLiveData<Boolean>()
    val isUpdating: MutableLiveData<Boolean> = _isUpdating

    private val _noChanges = SingleLiveEvent<Void>()
    val noChanges: SingleLiveEvent<Void> = _noChanges

    private val _showToolError = SingleLiveEvent<Throwable>()
    val showToolError: SingleLiveEvent<Throwable> = _showToolError

    private val _removeErrorListener = SingleLiveEvent<Void>()
    val clearErrorListener: SingleLiveEvent<Void> = _removeErrorListener

    private val _locationName = MutableLiveData<String>()
    val locationName: MutableLiveData<String> = _locationName

    private val _intentionText = MutableLiveData<String>()
    val intentionText: MutableLiveData<String> = _intentionText

    private val _collapse = SingleLiveEvent<Void>()
    val collapse: SingleLiveEvent<Void> = _collapse

    private val _dismiss = SingleLiveEvent<Void>()
    val dismiss: SingleLiveEvent<Void> = _dismiss

    private val _showSelectListToggle = MutableLiveData<Boolean>()
    val showSelectListToggle: MutableLiveData<Boolean> = _showSelectListToggle

    private val _map_editable = SingleLiveEvent<Boolean>()
    val map_editable: SingleLiveEvent<Boolean> = _map_editable

    private val myLocationNotFoundListener = SingleLiveEvent<Void>()
    val myLocationNotFoundEvent: SingleLiveEvent<Void> = myLocationNotFoundListener

    private val _showLocationList = SingleLiveEvent<Void>()
    val showLocationList: SingleLiveEvent<Void> = _showLocationList

    private val _dismissAll = SingleLiveEvent<Void>()
    val dismissAll: SingleLiveEvent<Void> = _dismissAll

    private val _popBackStack = SingleLiveEvent<LocationInputDataContainer>()
    val popBackStackEvent: SingleLiveEvent<LocationInputDataContainer> = _popBackStack

    private val _launchNextScreen = SingleLiveEvent<LocationOutputDataContainer>()
    val launchNextScreen: SingleLiveEvent<LocationOutputDataContainer> = _launchNextScreen

    private val _notifyNextScreen = SingleLiveEvent<LocationOutputDataContainer>()
    val notifyNextScreen: SingleLiveEvent<LocationOutputDataContainer> = _notifyNextScreen

    private val _notifyPreviousScreen = SingleLiveEvent<LocationOutputDataContainer>()
    val notifyPreviousScreen: SingleLiveEvent<LocationOutputDataContainer> = _notifyPreviousScreen

    private var _actionType = LocationDetailsAction.view
    private var _actionText = "car_icon".normalize()
    /**
     * Half-height and half-width, in degrees, of the default rectangle that
     * setLocationFromCoordinates draws around a new center.
     */
    private val deltaLatitude = 0.0025
    private val deltaLongitude = 0.005
    private val currentLocationName: String
        get() = locationName.value ?: ""
    private val _currentIntention: String
        get() = intentionText.value ?: ""
    /**
     * The working points of the current location, or an empty list when there is no location.
     * These are what a save sends.
     */
    private val _locationPoints: List<GeoPoint>
        get() = _locationHidden?.updatedPoints ?: listOf()
    /**
     * The points returned by getMapBoundsPoints. They are used as the area for every location
     * query started without an explicit area, and are empty before setMap supplies a map.
     */
    private val _shapePoints: List<GeoPoint>
        get() = map?.getMapBoundsPoints() ?: listOf()
    /**
     * The working center of the current location, or a fresh GeoPoint when there is none. This is
     * what a save sends as the center, and what _hasChanged compares against the stored center.
     */
    private val _locationTypeBoolean: GeoPoint
        get() = _locationHidden?.updatedCenter ?: GeoPoint()

    /**
     * Opens the details of a tapped marker's location by publishing it on popBackStackEvent, then
     * refetches the locations in the current map bounds.
     */
    override fun onMarkerInfoUpdated(
        drawer: MapMarkerEditor,
        location: Geofence
    ) {
        _dismissAll.clearValue()

        // A company location gets the work icon and opens read-only (view). Any other location,
        // including one whose companyLocation is null, gets the private icon and opens in edit
        // mode.
        val type: Int = if (location.companyLocation == true)
            R.drawable.location_vehicle_work
        else
            R.drawable.location_vehicle_private

        val action: LocationDetailsAction =
            if (location.companyLocation == true)
                LocationDetailsAction.view
            else
                LocationDetailsAction.edit

        // No trip mode, no center coordinates and no center text are passed on, and moving the
        // center is disabled for the opened location.
        val container = LocationInputDataContainer(
            location = location,
            locationDetailsActionType = action,
            locationType = null as TripMode?,
            centerPointCoordinates = null,
            centerPointIconResourceId = type,
            centerPointRepresentation = null,
            shouldAllowUpdateCenterPoint = false
        )
        _popBackStack.value = container
        // Empties both result lists first, so the stale list is not shown while the new query
        // runs.
        clearAvailableLocations()
        requestAvailableLocations(_shapePoints)
    }

    override fun onMarkersRemoved(
        drawer: MapMarkerEditor,
        points: List<GeoPoint>
    ) {
        _updateconfirmEnabled()
    }

    /**
     * Copies the screen input into fields, using defaults when the input or a value is missing:
     * view mode, the localized car_icon text, and no center movement. It only stores state;
     * initializeScreen and setMap publish it.
     */
    fun applyInitialState(inputData: LocationInputDataContainer?) {
        _locationHidden = inputData?.location
        _actionType = inputData?.locationDetailsActionType ?: LocationDetailsAction.view
        transportType = inputData?.locationType
        _pendingCoordinates = inputData?.centerPointCoordinates
        currentResId = inputData?.centerPointIconResourceId
        _actionText = inputData?.centerPointRepresentation ?: "car_icon".normalize()
        shouldAllowMove = inputData?.shouldAllowUpdateCenterPoint ?: false
    }

    /**
     * Publishes the initial state. populateForm runs before _updateconfirmEnabled so the
     * comparison sees the location's own name and intention. In edit mode that comparison finds no
     * change, so confirm starts disabled.
     */
    fun initializeScreen() {
        _updateTitle()
        updateModeState()
        populateForm()
        _updateconfirmEnabled()
        // With no stored location, pending coordinates become a new rectangle location whose name
        // is then looked up. Without coordinates, the screen is told through
        // myLocationNotFoundEvent that there is no position.
        if (_locationHidden == null) {
            _pendingCoordinates?.let {
                setLocationFromCoordinates(it)
                _setLocationNameFromCoordinates(it)
            } ?: myLocationNotFoundListener.clearValue()
        }
    }

    /**
     * Registers this view model as the marker listener. The icon and editable flag come from
     * applyInitialState, so that must run first, or the map gets a null icon and is not editable.
     */
    fun setMap(map: MapMarkerEditor?) {
        this.map = map
        map?.listener = this
        this.map?.setIconResId(currentResId)
        this.map?.editable = shouldAllowMove
    }

    /**
     * Releases one step of the shared loading counter.
     */
    fun onLoadingFinished() {
        hideLoading()
    }

    /**
     * onCreated, onUpdated and onDeleted ignore their result and only refresh the locations in the
     * current map bounds.
     */
    fun onCreated(result: LocationOutputDataContainer) {
        requestAvailableLocations(_shapePoints)
    }

    fun onUpdated(result: LocationOutputDataContainer) {
        requestAvailableLocations(_shapePoints)
    }

    fun onDeleted(result: LocationOutputDataContainer) {
        requestAvailableLocations(_shapePoints)
    }

    /**
     * Both form setters recompute confirmEnabled, which has an effect only in edit mode.
     */
    fun setIntention(text: String) {
        _intentionText.value = text
        _updateconfirmEnabled()
    }

    fun setLocationName(text: String) {
        _locationName.value = text
        _updateconfirmEnabled()
    }

    override fun onMarkerItemAdded(
        drawer: MapMarkerEditor,
        locationCoordinates: GeoPoint
    ) {
        // Taps are ignored unless moving the center is allowed. An allowed tap replaces the whole
        // location with a new rectangle at that point, which discards earlier point edits.
        if (shouldAllowMove) {
            setLocationFromCoordinates(locationCoordinates)
            _setLocationNameFromCoordinates(locationCoordinates)
        }
    }

    /**
     * Repeats initializeScreen's choice. With no location, it builds one from the pending
     * coordinates or reports that no position is known. With an existing location, it republishes
     * it so the map redraws it.
     */
    override fun onMarkerSelected(
        drawer: MapMarkerEditor
    ) {
        val location = _locationHidden
        if (location == null) {
            _pendingCoordinates?.let {
                setLocationFromCoordinates(it)
                _setLocationNameFromCoordinates(it)
            } ?: myLocationNotFoundListener.clearValue()
        } else {
            _locationIconUrl.value = location
            _refreshMapFragmentEvent.clearValue()
        }
    }

    /**
     * The area given by the map is used directly, instead of the current map bounds.
     */
    override fun onMarkersChanged(drawer: MapMarkerEditor, mapArea: List<GeoPoint>) {
        requestAvailableLocations(mapArea)
    }

    /**
     * Stops the running area query and releases its loading step.
     */
    override fun onMarkerCleared(drawer: MapMarkerEditor) {
        _cancelOngoingLocationRequest()
    }

    /**
     * False when no map is set. Otherwise it is whatever isMarkerInsideRoute reports, and save
     * validation rejects a false result.
     */
    private fun isMapReady(): Boolean = map?.isMarkerInsideRoute() ?: false

    /**
     * Add mode shows the localized new_location title. View and edit modes show the location's
     * name, or an empty title when it has none.
     */
    private fun _updateTitle() {
        when (_actionType) {
            LocationDetailsAction.add -> titleText.value = "new_location".normalize()

            else -> titleText.value = _locationHidden?.name ?: ""
        }
    }

    private fun showDeleteButton() {
        _showInvalidAction.value = true
    }

    private fun hideDeleteButton() {
        _showInvalidAction.value = false
    }

    private fun clearActionLabel() {
        actionLabel.value = null
    }

    private fun setSaveActionLabel() {
        actionLabel.value = "save".normalize()
    }

    private fun setAddActionLabel() {
        actionLabel.value = "add".normalize()
    }

    /**
     * The counter lets overlapping lookups share one spinner. For example, starting a geocode and
     * an area query makes it 2, finishing one leaves 1 with isLoading still true, and finishing
     * the other sets it to false.
     */
    private fun showLoading() {
        loadingCount = loadingCount + 1
        updateBusyState()
    }

    private fun hideLoading() {
        // Clamped at zero, so an extra hide cannot make the counter negative and hide a later
        // spinner too early.
        loadingCount = if (loadingCount > 0) loadingCount - 1 else 0
        updateBusyState()
    }

    private fun updateBusyState() {
        _isLoading.value = loadingCount > 0
    }

    /**
     * Add mode enables confirm and hides delete. Edit mode disables confirm until _hasChanged
     * finds a difference, and shows delete. Every other mode clears the action label and leaves
     * confirmEnabled as it was.
     */
    private fun updateModeState() {
        when (_actionType) {
            LocationDetailsAction.add -> {
                setAddActionLabel()
                _confirmEnabled.value = true
                hideDeleteButton()
                _editMode.value = true
            }
            LocationDetailsAction.edit -> {
                setSaveActionLabel()
                _confirmEnabled.value = false
                showDeleteButton()
                _editMode.value = true
            }

            else -> {
                clearActionLabel()
                hideDeleteButton()
                _editMode.value = false
            }

        }
        // The editable flag is published in every mode, separately from setMap, which applies the
        // same flag to the map itself.
        _map_editable.value = shouldAllowMove
    }

    private fun populateForm() {
        // The form always shows the map, name, separator and intention fields, in this order.
        visibleFields.value = listOf(
            SearchField.map,
            SearchField.locationName,
            SearchField.separator,
            SearchField.intention
        )
        _locationName.value = _locationHidden?.name
        _intentionText.value = _locationHidden?.intention
        // Resets the working center and points to the stored ones. Any earlier unsaved edit of the
        // shape is therefore dropped, and _hasChanged reports no shape change until the map edits
        // them again.
        _locationHidden?.updatedPoints = _locationHidden?.points ?: listOf()
        _locationHidden?.updatedCenter = _locationHidden?.center
        _locationIconUrl.value = _locationHidden
        _refreshMapFragmentEvent.clearValue()
    }

    // Creates a new location around the given center with a small rectangular area
    private fun setLocationFromCoordinates(coordinates: GeoPoint) {
        val refreshedLocation = Geofence().apply {
            // The new location keeps the screen's trip mode, or unspecified, and is never a
            // company location. The stored and working centers are both the given point.
            type = transportType ?: TripMode.unspecified
            companyLocation = false
            center = coordinates
            updatedCenter = coordinates
            val lat = coordinates.latitude
            val lng = coordinates.longitude
            // The corners run clockwise from south-east. For a center of 48.0, 11.0 they are
            // (47.9975, 11.005), (48.0025, 11.005), (48.0025, 10.995) and (47.9975, 10.995). If
            // either coordinate is null, no points are assigned.
            if (lat != null && lng != null) {
                val approximatedPratice = listOf(
                    GeoPoint().apply {
                        latitude = lat - deltaLatitude
                        longitude = lng + deltaLongitude
                    },
                    GeoPoint().apply {
                        latitude = lat + deltaLatitude
                        longitude = lng + deltaLongitude
                    },
                    GeoPoint().apply {
                        latitude = lat + deltaLatitude
                        longitude = lng - deltaLongitude
                    },
                    GeoPoint().apply {
                        latitude = lat - deltaLatitude
                        longitude = lng - deltaLongitude
                    }
                )
                points = approximatedPratice
                updatedPoints = approximatedPratice
            }
        }

        // Replaces the current location entirely, so a location passed in earlier is no longer the
        // one that gets saved.
        _locationHidden = refreshedLocation
        _locationIconUrl.value = refreshedLocation
        _refreshMapFragmentEvent.clearValue()
    }

    private fun _setLocationNameFromCoordinates(coordinates: GeoPoint) {
        // Returns before showLoading when a coordinate is missing, so no loading step is left
        // without a matching hide.
        val lat = coordinates.latitude ?: return
        val lng = coordinates.longitude ?: return
        showLoading()
        geocoder.reverseGeocode(
            latitude = lat,
            longitude = lng,
            minAccuracy = null,
            onSuccess = { fetchedName, resultCurrentValue ->
                _validateName(fetchedName, resultCurrentValue)
            },
            onError = { error -> _onGeocodeError(error) }
        )
    }

    /**
     * Success handler of the reverse geocode. It releases the loading step and writes the fetched
     * name into both the location and the form. The second argument is not used.
     */
    private fun _validateName(
        fetchedName: String?,
        currentValue: Int?
    ) {
        hideLoading()
        _locationHidden?.name = fetchedName
        _locationName.value = fetchedName
    }

    /**
     * On failure the name field is emptied. Save validation then rejects the form until the user
     * types a name.
     */
    private fun _onGeocodeError(error: GeocodeError) {
        hideLoading()
        _locationName.value = ""
    }

    /**
     * Error state is cleared before the check, so even an empty query dismisses shown errors. An
     * empty address starts no lookup.
     */
    fun onAddressSearch(address: String) {
        _removeErrorListener.clearValue()
        if (address.isEmpty()) return
        _searchLocation(address)
    }

    private fun _searchLocation(address: String) {
        showLoading()
        geocoder.geocodeAddress(
            address = address,
            onSuccess = { result -> _launchSearchResults(result) },
            onError = { error -> _onSearchAddressError(error) }
        )
    }

    /**
     * A null result only ends the loading step. The location stays unchanged, and addressNotFound
     * is not raised.
     */
    private fun _launchSearchResults(coordinates: LatLng?) {
        hideLoading()
        if (coordinates != null) {
            // A found address becomes a new rectangle location. Its name then comes from reverse
            // geocoding the point, not from the typed address.
            val point = GeoPoint.toGeoPoint(coordinates)
            setLocationFromCoordinates(point)
            _setLocationNameFromCoordinates(point)
        }
    }

    private fun _onSearchAddressError(error: GeocodeError) {
        hideLoading()
        _addressNotFound.clearValue()
    }

    fun requestCurrentLocation() {
        fetchCurrentLocation()
    }

    /**
     * The subscription to renewLocationSubject is set up before requestLocation is called, so it
     * is already in place when the request produces a location.
     */
    private fun fetchCurrentLocation() {
        showLoading()
        currentLocationJob =
            locationProvider
                .renewLocationSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ currentLocation: Location ->
                    _onCurrentLocationResult(currentLocation)
                }, { error: Throwable ->
                    _onCurrentLocationError(error)
                })

        locationProvider.requestLocation()
    }

    /**
     * A failed position lookup only ends the loading step. Nothing is shown to the user.
     */
    private fun _onCurrentLocationError(error: Throwable) {
        hideLoading()
    }

    private fun _onCurrentLocationResult(location: Location) {
        hideLoading()

        val point = GeoPoint().apply {
            latitude = location.latitude
            longitude = location.longitude
        }

        setLocationFromCoordinates(point)
        _setLocationNameFromCoordinates(point)
    }

    /**
     * Both mode switches do nothing until a map has been set.
     */
    fun openEditMode() {
        map?.mode = EditAction.edit
    }

    fun openDeleteMode() {
        map?.mode = EditAction.delete
    }

    /**
     * Saving stops at the first failed validation. In view mode nothing is sent. The result lists
     * are emptied before the request, and the reply or the error path fills them again.
     */
    fun saveLocation() {
        _removeErrorListener.clearValue()
        if (!_isFormValid()) return
        clearAvailableLocations()
        when (_actionType) {
            LocationDetailsAction.add ->
                _createLocation(
                    locationName = currentLocationName,
                    description = _currentIntention,
                    type = getTransportType(),
                    center = _locationTypeBoolean,
                    points = _locationPoints
                )
            LocationDetailsAction.edit ->
                _updateLocation(
                    localId = _locationHidden?.locationId ?: -1,
                    locationName = currentLocationName,
                    description = _currentIntention,
                    type = getTransportType(),
                    center = _locationTypeBoolean,
                    points = _locationPoints
                )
            else -> Unit
        }
    }

    /**
     * The type comes from the current location, not from the trip mode passed in, and falls back
     * to unspecified.
     */
    private fun getTransportType(): TripMode {
        return _locationHidden?.type ?: TripMode.unspecified
    }

    /**
     * Only edit mode ties confirm to a detected change. Add mode keeps the value that
     * updateModeState set.
     */
    private fun _updateconfirmEnabled() {
        if (_actionType == LocationDetailsAction.edit) {
            _confirmEnabled.value = _hasChanged()
        }
    }

    private fun requestAvailableLocations(coordinates: List<GeoPoint>) {
        // Any earlier area query is disposed and its loading step released first. Only the latest
        // area's answer is delivered, and the counter does not drift upward.
        _cancelOngoingLocationRequest()
        showLoading()
        listener = locationRepository
            .listToolsAt(coordinates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ locationsList: List<Geofence> ->
                onAvailableLocationsReceived(locationsList)
            }, { error: Throwable ->
                onAvailableLocationsError(
                    error
                )
            })
    }

    // Shows the found locations without the one being edited
    private fun onAvailableLocationsReceived(locations: List<Geofence>) {
        hideLoading()
        // Works on a copy, so the received list is not changed. An entry whose locationId equals
        // the current one is removed, and this includes the case where both ids are null.
        val partialFilteredLocations = ArrayList<Geofence>()
        partialFilteredLocations.addAll(locations)
        val location = _locationHidden
        if (location != null) {
            partialFilteredLocations.removeAll { removeTool ->
                location.locationId == removeTool.locationId
            }
        }
        _availableLocations.value = partialFilteredLocations
    }

    /**
     * A failed area query only ends its loading step, and the previous list stays visible.
     */
    private fun onAvailableLocationsError(
        error: Throwable
    ) {
        hideLoading()
    }

    // Ends the pending loading step and drops the running area request
    private fun _cancelOngoingLocationRequest() {
        // A completed query has already hidden its step. Only a query that is still live gives
        // back the step that its showLoading took.
        if (listener?.isDisposed == false) hideLoading()
        listener?.dispose()
    }

    /**
     * Disposes all five subscriptions, so no result callback reaches the LiveData after the view
     * model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        createJobListener?.dispose()
        updateJobListener?.dispose()
        deleteJobListener?.dispose()
        currentLocationJob?.dispose()
        listener?.dispose()
    }

    /**
     * Empties both lists: the colliding locations shown after a failed save, and the nearby
     * locations from the area query.
     */
    private fun clearAvailableLocations() {
        searchResults.value = emptyList()
        _availableLocations.value = emptyList()
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. The order is: missing
     * location, map not ready (which reports _actionText), empty intention, then empty name.
     */
    private fun _isFormValid(): Boolean {
        if (_locationHidden == null) {
            _mapSetupError.clearValue()
            return false
        }
        if (!isMapReady()) {
            _invalidMapState.value = _actionText
            return false
        }
        if ((_intentionText.value ?: "").isEmpty()) {
            _intentionValidationError.clearValue()
            return false
        }
        if ((_locationName.value ?: "").isEmpty()) {
            _locationNameValidationError.clearValue()
            return false
        }
        return true
    }

    // Compares the stored location with the edited center, area, name and intention
    private fun _hasChanged(): Boolean {
        // Any difference in the center counts as a change, including a stored center of null
        // against a working center that has a value. Points are compared by the injected
        // LocationPointsDiffer. Null stored names and intentions are treated as empty text.
        if (_locationHidden?.center?.latitude != _locationTypeBoolean.latitude
            || (_locationHidden?.center?.longitude != _locationTypeBoolean.longitude)
        ) return true
        val currentPoints = _locationHidden?.points ?: listOf()
        val newPoints = _locationPoints
        if (locationComparator.pointsChanged(currentPoints, newPoints)) return true

        if ((_locationHidden?.name ?: "") != currentLocationName) return true
        if ((_locationHidden?.intention ?: "") != _currentIntention) return true
        return false
    }

    private fun _updateLocation(
        localId: Int,
        locationName: String,
        description: String,
        type: TripMode,
        center: GeoPoint,
        points: List<GeoPoint>
    ) {
        // Disposing the previous job first means a repeated save replaces a running update instead
        // of running beside it. progressVisible is reset by doFinally after success, error or
        // disposal.
        updateJobListener?.dispose()
        updateJobListener = locationRepository
            .updateTool(localId, locationName, description, type, center, points)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _progressVisible.value = true }
            .doFinally { _progressVisible.value = false }
            .subscribe({ createLocationResult: GeofenceResponse ->
                _onUpdateResult(
                    result = createLocationResult,
                    localId = localId,
                    locationName = locationName,
                    intention = description
                )
            }, { error: Throwable -> _onErrorUpdateResult(error) })
    }

    private fun _createLocation(
        locationName: String,
        description: String,
        type: TripMode,
        center: GeoPoint,
        points: List<GeoPoint>
    ) {
        // Works the same way as the update request, but returns a new id. That id is read from the
        // response in _onCreateResult.
        createJobListener?.dispose()
        createJobListener = locationRepository
            .createTool(locationName, description, type, center, points)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                _progressVisible.value = true
            }
            .doFinally { _progressVisible.value = false }
            .subscribe({ createLocationResult: GeofenceResponse ->
                _onCreateResult(
                    result = createLocationResult,
                    locationName = locationName,
                    description = description
                )
            }, { error: Throwable -> _onErrorCreateResult(error) })
    }

    /**
     * A success that is not true, including null, is a failure. If the server lists colliding
     * locations, they are shown in locationsInArea. Otherwise updateFailed is raised and the area
     * list is refetched.
     */
    private fun _onUpdateResult(
        result: GeofenceResponse,
        localId: Int,
        locationName: String,
        intention: String
    ) {
        if (result.success == true) {
            // The id, name and intention passed to the next screen are the values sent, not values
            // read back from the server.
            _notifyNextScreen.value = LocationOutputDataContainer(localId, locationName, intention)
        } else if (result.collidingGeofences.isNotEmpty()) {
            _showLocationList.clearValue()
            searchResults.value = result.collidingGeofences
        } else {
            _updateFailed.clearValue()
            requestAvailableLocations(_shapePoints)
        }
    }

    /**
     * The delete uses its own isUpdating flag instead of progressVisible. Unlike create and
     * update, its errors do not refetch the area list.
     */
    private fun _deleteVehicle(localId: Int) {
        deleteJobListener?.dispose()
        deleteJobListener = locationRepository
            .deleteTool(localId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                _isUpdating.value = true
            }
            .doFinally { _isUpdating.value = false }
            .subscribe({ isSuccess: Boolean ->
                _onDeleteResult(isSuccess, localId)
            }, { error: Throwable -> _onErrorDeleteResult(error) })
    }

    /**
     * Create and update errors are published as they are, and the area list emptied by
     * saveLocation is fetched again.
     */
    private fun _onErrorCreateResult(error: Throwable) {
        _showToolError.value = error
        requestAvailableLocations(_shapePoints)
    }

    private fun _onErrorUpdateResult(error: Throwable) {
        _showToolError.value = error
        requestAvailableLocations(_shapePoints)
    }

    private fun _onCreateResult(
        result: GeofenceResponse,
        locationName: String,
        description: String
    ) {
        // Same three cases as _onUpdateResult. On success the screen is given the id returned by
        // the server, together with the name and intention that were sent.
        if (result.success == true) {
            _launchNextScreen.value =
                LocationOutputDataContainer(result.createdLocationId, locationName, description)
        } else if (result.collidingGeofences.isNotEmpty()) {
            _showLocationList.clearValue()
            searchResults.value = result.collidingGeofences
        } else {
            _createFailed.clearValue()
            requestAvailableLocations(_shapePoints)
        }
    }

    fun clearErrors() {
        _removeErrorListener.clearValue()
    }

    private fun _onErrorDeleteResult(error: Throwable) {
        _showToolError.value = error
    }

    /**
     * A false result is reported as a generic unknown API error. The success output carries only
     * the id, with no name or intention.
     */
    private fun _onDeleteResult(isSuccessful: Boolean, localId: Int) {
        if (isSuccessful) {
            _notifyPreviousScreen.value =
                LocationOutputDataContainer(localId, null as String?, null as String?)
        } else {
            _showToolError.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    fun deleteVehicle(localId: Int) {
        _deleteVehicle(localId)
    }

    /**
     * Does nothing when there is no location or it has no id.
     */
    fun requestVehicleId() {
        _removeErrorListener.clearValue()
        val vehicleId = _locationHidden?.locationId
        if (vehicleId != null) {
            _vehicleIdRequested.value = vehicleId
        }
    }

    fun showNoChanges() {
        _noChanges.clearValue()
    }

    fun onCloseClicked() {
        _dismissAll.clearValue()
    }

    /**
     * Nothing is saved here. This only reports whether the form differs from the stored location,
     * using the same comparison that enables confirm.
     */
    fun onSaveClicked() {
        _removeErrorListener.clearValue()
        if (_hasChanged()) {
            _changesDetected.clearValue()
        } else {
            _noChanges.clearValue()
        }
    }

    /**
     * Closes an expanded list before raising the collapse event. onDismissClicked does the same
     * before dismissing.
     */
    fun onCollapseClicked() {
        if (_showSelectListToggle.value == true) {
            _showSelectListToggle.value = false
        }
        _collapse.clearValue()
    }

    fun onDismissClicked() {
        if (_showSelectListToggle.value == true) {
            _showSelectListToggle.value = false
        }
        _dismiss.clearValue()
    }

    fun toggleExpanded() {
        // A toggle that was never set counts as collapsed. Only expanding fetches the locations in
        // the current map bounds, and collapsing starts no request.
        _showSelectListToggle.value = !(_showSelectListToggle.value ?: false)
        if (_showSelectListToggle.value == true) {
            requestAvailableLocations(_shapePoints)
        }
    }
}
