/*
 * Backs a map screen where the user picks a location, holding the chosen point, address text,
 * marker look and editability, and exposing them as LiveData and one-shot events. The screen calls
 * applyInput before initializeSelection, which fills in whichever of address or point is absent by
 * geocoding through the injected GeocoderClient. Taps, marker drags, camera stops and
 * current-location fixes all pass through updateCoordinates, which redraws the marker and the
 * no-location flag, then reverse-geocode the new point into addressText. Confirming packs
 * addressText and the point into resultEvent.
 */
package selectlocation

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.geocode.GeocodeError
import app.geocode.GeocoderClient
import i18n.normalize
import app.map.MapDrawableItem
import app.util.SingleLiveEvent
import com.google.android.gms.maps.model.LatLng
import location.LocationProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectLocationViewModel : ViewModel(), KoinComponent {
    private val placesClient: GeocoderClient by inject()
    private val locationClient: LocationProvider by inject()

    private var selectedCoordinates: LatLng? = null
    private var markerImageId: Int? = null
    private var markerTitle: String? = null
    private var hasStarted = false
    private val titleText = MutableLiveData<String>()
    private val addressText = MutableLiveData<String>()
    private val selectedItem = MutableLiveData<MapDrawableItem?>()
    private val isLoading = MutableLiveData<Boolean>()
    private val hasNoLocation = MutableLiveData<Boolean>()
    private val errorEvent = SingleLiveEvent<Void>()
    private val resultEvent = SingleLiveEvent<SelectLocationOutputDataContainer>()
    private val missingAddressEvent = SingleLiveEvent<Void>()
    private val isEditable = MutableLiveData<Boolean>()
    private val userActionEvent = SingleLiveEvent<Void>()
    private var locationDisposable: Disposable? = null

    /**
     * Title and icon are read from the view-model fields on each access, so later changes to
     * markerTitle or markerImageId show without rebuilding the item; with no icon set it reports
     * 0.
     */
    private inner class SelectedLocationItem(
        private val coordinates: LatLng,
    ) : MapDrawableItem {
        override val tag: Any? = null
        override val title: String
            get() = markerTitle ?: ""
        override val snippet: String = ""
        override val latitude: Double get() = coordinates.latitude
        override val longitude: Double get() = coordinates.longitude
        override val id: Int = -1
        override val iconRes: Int get() = markerImageId ?: 0
        override val radius: Double? = null
        override val strokeColor: Int? = null
        override val fillColor: Int? = null
        override val statusIcon: Int? = null
    }

    /**
     * Single path for point changes, keeping the marker and hasNoLocation in step with
     * selectedCoordinates; null removes the marker and sets hasNoLocation to true.
     */
    private fun updateCoordinates(coordinates: LatLng?) {
        selectedCoordinates = coordinates
        updateSelectedItem()
        updateHasNoLocation()
    }

    private fun updateSelectedItem() {
        val coordinates = selectedCoordinates
        selectedItem.value = if (coordinates == null) null else SelectedLocationItem(coordinates)
    }

    private fun updateHasNoLocation() {
        hasNoLocation.value = isLocationMissing()
    }

    /**
     * Depends on isEditable, so applyInput must run first; only editable screens also recompute
     * hasNoLocation.
     */
    private fun updateTitle() {
        if (isEditable.value == true) {
            titleText.value = normalize("select_location_title")
            updateHasNoLocation()
        } else {
            titleText.value = normalize("location")
        }
    }

    private fun handleReverseGeocodeError(error: GeocodeError) {
        isLoading.value = false
    }

    private fun handleGeocodeError(error: GeocodeError) {
        isLoading.value = false
        errorEvent.clearValue()
    }

    private fun handleAddressResolved(address: String?) {
        isLoading.value = false
        if (address != null) {
            addressText.value = address
        }
    }

    private fun handleCoordinatesResolved(coordinates: LatLng?) {
        isLoading.value = false
        if (coordinates != null) {
            updateCoordinates(coordinates)
        }
    }

    private fun reverseGeocode() {
        val coordinates = selectedCoordinates ?: return
        // Only the exact point (0.0, 0.0) is skipped, so (0.0, 12.5) is still reverse-geocoded
        // although isLocationMissing reports it missing.
        if (coordinates.latitude != 0.0 || coordinates.longitude != 0.0) {
            isLoading.value = true
            placesClient.reverseGeocode(
                coordinates.latitude,
                coordinates.longitude,
                null,
                onSuccess = { address, _ -> handleAddressResolved(address) },
                onError = ::handleReverseGeocodeError,
            )
        }
    }

    /**
     * isLoading stays true from subscription until the stream ends or fails; the disposable is
     * kept so onCleared can stop the stream.
     */
    private fun loadCurrentLocation() {
        // Streams the current location from the provider; each fix is reverse-geocoded.
        locationDisposable = locationClient.renewLocationSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { isLoading.value = true }
            .doFinally { isLoading.value = false }
            .subscribe(::handleLocation, ::showLocationError)

        locationClient.requestLocation()
    }

    /**
     * Null or empty text is ignored without touching isLoading; on success
     * handleCoordinatesResolved moves the marker.
     */
    private fun geocodeAddress(address: String?) {
        if (!address.isNullOrEmpty()) {
            isLoading.value = true
            placesClient.geocodeAddress(
                address,
                onSuccess = ::handleCoordinatesResolved,
                onError = ::handleGeocodeError,
            )
        }
    }

    private fun isAddressEmpty(): Boolean = addressText.value.isNullOrEmpty()

    /**
     * Either part exactly 0.0 counts as missing: (0.0, 12.5) is missing, (0.1, 12.5) is not.
     */
    private fun isLocationMissing(): Boolean {
        val coordinates = selectedCoordinates
        return coordinates == null || coordinates.latitude == 0.0 || coordinates.longitude == 0.0
    }

    private fun handleLocation(location: Location) {
        updateCoordinates(LatLng(location.latitude, location.longitude))
        reverseGeocode()
    }

    private fun showLocationError(error: Throwable) {
        // Location errors are ignored.
    }

    /**
     * With an address but no usable point it geocodes the address; with a point but no address it
     * reverse-geocodes; with neither it calls clearValue on missingAddressEvent; with both it only
     * draws the marker.
     */
    fun initializeSelection() {
        hasStarted = true
        updateSelectedItem()
        when {
            !isAddressEmpty() && isLocationMissing() -> geocodeAddress(addressText.value)
            !isLocationMissing() && isAddressEmpty() -> reverseGeocode()
            isLocationMissing() && isAddressEmpty() -> missingAddressEvent.clearValue()
        }
    }

    fun onMarkerDragged(coordinates: LatLng?) {
        userActionEvent.clearValue()
        updateCoordinates(coordinates)
        reverseGeocode()
    }

    /**
     * Stores state without publishing the marker or hasNoLocation; a null input leaves everything
     * null and the screen editable.
     */
    fun applyInput(input: SelectLocationInputDataContainer?) {
        addressText.value = input?.address
        selectedCoordinates = input?.coordinates
        markerImageId = input?.markerImageId
        markerTitle = input?.markerTitle
        isEditable.value = input?.isEditable ?: true
    }

    fun getTitleText(): MutableLiveData<String> = titleText

    fun getAddressText(): MutableLiveData<String> = addressText

    fun getSelectedItem(): MutableLiveData<MapDrawableItem?> = selectedItem

    fun getIsLoading(): MutableLiveData<Boolean> = isLoading

    fun getHasNoLocation(): MutableLiveData<Boolean> = hasNoLocation

    fun getErrorEvent(): SingleLiveEvent<Void> = errorEvent

    fun getMissingAddressEvent(): SingleLiveEvent<Void> = missingAddressEvent

    fun getUserActionEvent(): SingleLiveEvent<Void> = userActionEvent

    fun getIsEditable(): MutableLiveData<Boolean> = isEditable

    fun getResultEvent(): SingleLiveEvent<SelectLocationOutputDataContainer> = resultEvent

    override fun onCleared() {
        super.onCleared()
        locationDisposable?.dispose()
    }

    fun onScreenShown() {
    }

    fun onRefreshTitle() {
        updateTitle()
    }

    fun onAddressSubmitted() {
        userActionEvent.clearValue()
        geocodeAddress(addressText.value)
    }

    fun onAddressChanged(address: String?) {
        addressText.value = address
    }

    /**
     * The map centre becomes the selection, so each camera stop moves the point and sends a
     * geocoder request.
     */
    fun onCameraIdle(mapCenterCoordinates: LatLng) {
        updateCoordinates(mapCenterCoordinates)
        reverseGeocode()
    }

    /**
     * The address may be typed text never geocoded, since onAddressChanged only stores it, and the
     * coordinates may be null.
     */
    fun onConfirmClicked() {
        userActionEvent.clearValue()
        resultEvent.value = SelectLocationOutputDataContainer(
            address = addressText.value,
            coordinates = selectedCoordinates,
        )
    }

    /**
     * Only the point is cleared; addressText keeps its last value.
     */
    fun onClearLocation() {
        updateCoordinates(null)
    }

    fun onMapTapped(tapCoordinates: LatLng) {
        userActionEvent.clearValue()
        updateCoordinates(tapCoordinates)
        reverseGeocode()
    }

    fun onUseCurrentLocation() {
        loadCurrentLocation()
    }
}
