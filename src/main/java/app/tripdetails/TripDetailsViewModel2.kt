/*
 * Backs a trip details screen. setInputData or setTrip stores a Trip in tripState, and
 * updateTripDetails derives the visible sections, title, edit flags, intention, trip type and
 * assignment from it into LiveData fields. The user's edits to intention, trip type and assignment
 * live only in those fields until saveTrip sends them through submitBulkReport. hasUnsavedChanges
 * compares those fields with the stored trip, and onSaveResult copies them back onto the trip on
 * success. Route points and the trip's geofence are loaded with RxJava on an io thread and
 * delivered on the main thread, each new request disposing the previous one of its kind.
 * SingleLiveEvents ask the view to open screens or dialogs, and onCleared disposes the four
 * pending requests.
 */
package app.tripdetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tortevio.unified.api.errorshandling.ApiException

import api.error.ApiErrorCode

import app.access.UserAccess
import app.geofence.model.GeoPoint
import app.geofence.model.Geofence
import app.model.reporting.ErrorResponse
import app.tripsplit.TripSplitInputDataContainer
import app.ticket.Ticket
import app.trips.ReportApi
import app.journal.entity.ProjectInfo
import app.journal.entity.Trip
import app.journal.entity.TripPosition
import app.driver.trips.DriverHandleApproveTripsContainer
import app.location.LocationDetailsAction
import app.location.LocationInputDataContainer
import app.machines3.NameType
import app.machines3.TripAssignment
import app.machines3.TripAssignmentContainer
import app.mapping.TripFormatting
import app.passages.PassagesListInputContainer
import app.remote.ApiService
import app.trippartner.TripPartnerAssignmentDataContainer as PartnerAssignmentContainer
import app.util.SingleLiveEvent
import app.i18n.normalize
import app.fleet2.Machine
import app.fleet2.TaxPassage
import app.fleet2.TripMode
import app.fleet2.UsageType
import app.fleet2.ApprovalState2
import app.fleet2.Activity2

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import partner.PartnerManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

// The parameters are named as TripStateViewModelFactory (app.di) passes them; each is kept below
// under the name this class reads, in the same order.
class TripDetailsViewModel2(
    sections: List<TripDetailsSection>,
    pickerHeaderLabel: NameType?,
    nameDispatchType: NameType?,
    showTripTypeSelector: Boolean,
    showLocationFields: Boolean,
    showPassageFields: Boolean,
    showAssignmentFields: Boolean,
    showPaxRow: Boolean,
    isOwnTrip: Boolean,
    isEditable: Boolean
) : ViewModel(), KoinComponent {
    private val sourceTripDetailsPartsList = sections
    private val titleSource = pickerHeaderLabel
    private val selectedTitleSource = nameDispatchType
    private val editable = showTripTypeSelector
    private val standalone = showLocationFields
    private val passagesFirst = showPassageFields
    private val approvalEnabled = showAssignmentFields
    private val isTablet = showPaxRow
    /**
     * canShowRoute gates updateRouteEditable, and openTripOnSave decides whether onSaveResult
     * emits savedTripEvent after a save that is not followed by a submit.
     */
    private var canShowRoute = isOwnTrip
    private var openTripOnSave = isEditable

    /**
     * Each disposable holds the one pending request of its kind. Starting a new request disposes
     * the old one, so a stale response never reaches the callbacks.
     */
    private var routeDisposable: Disposable? = null
    private var locationDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null
    private var submitDisposable: Disposable? = null

    // Set when the trip has to be submitted right after a successful save
    private var submitAfterSave = false

    // Set when the split screen has to be opened once the regular route is loaded
    private var splitAfterRouteLoading = false

    /**
     * Set only by setInputData. Its machineId goes to the split screen and is null when no input
     * data or no machine was given.
     */
    var machine: Machine? = null
        private set

    /**
     * Resolved lazily by Koin's inject delegate on first access, then kept for the life of the
     * ViewModel.
     */
    val tripRepository: ReportApi by inject()
    val locationRepository: ApiService by inject()
    val tripCapabilities: UserAccess by inject()
    val passageRepository: PartnerManager by inject()

    /**
     * loadingRoute and loadingLocation are raised in doOnSubscribe and lowered by the callbacks or
     * when a request is dropped. saving and processing are lowered in doFinally, which also runs
     * when the request is disposed.
     */
    val loadingRoute = MutableLiveData<Boolean>()
    val saving = MutableLiveData<Boolean>()
    val loadingLocation = MutableLiveData<Boolean>()
    val processing = MutableLiveData<Boolean>()

    /**
     * The view reacts to each of these once, for example by opening a screen or a dialog. Void
     * events are fired with call() and carry no value.
     */
    val closeEvent = SingleLiveEvent<Void>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val selectProjectEvent = SingleLiveEvent<ProjectInfo?>()
    val selectPartnerEvent = SingleLiveEvent<PartnerAssignmentContainer>()
    val editIntentionEvent = SingleLiveEvent<String>()
    val passagesEvent = SingleLiveEvent<PassagesListInputContainer>()
    val evviTorEvent = SingleLiveEvent<TripSplitInputDataContainer>()
    val addLocationEvent = SingleLiveEvent<LocationInputDataContainer>()
    val editWorkLocationEvent = SingleLiveEvent<LocationInputDataContainer>()
    val editPrivateLocationEvent = SingleLiveEvent<LocationInputDataContainer>()
    val noChangesEvent = SingleLiveEvent<Void>()
    val unsavedChangesEvent = SingleLiveEvent<Void>()
    val saveFailedEvent = SingleLiveEvent<Void>()
    val intentionRequiredEvent = SingleLiveEvent<Void>()
    val approveConfirmationEvent = SingleLiveEvent<Void>()
    val unsavedChangesBeforeApprovalEvent = SingleLiveEvent<Void>()
    val unsavedChangesBeforeSubmitEvent = SingleLiveEvent<Void>()
    val splitNotAllowedEvent = SingleLiveEvent<Void>()
    val saveErrorEvent = SingleLiveEvent<ErrorResponse>()
    val approveTripsEvent = SingleLiveEvent<DriverHandleApproveTripsContainer>()
    val showTabletLayoutEvent = SingleLiveEvent<Void>()
    val showPhoneLayoutEvent = SingleLiveEvent<Void>()
    val showRouteMapEvent = SingleLiveEvent<Void>()
    val hideRouteMapEvent = SingleLiveEvent<Void>()
    val mapClickEvent = SingleLiveEvent<Void>()

    /**
     * Most of these are derived from tripState by updateTripDetails. intention, tripType and
     * tripAssignment also hold the user's edits, which hasUnsavedChanges compares against
     * tripState.
     */
    val editModeVisible = MutableLiveData<Boolean>()
    val readOnlyModeVisible = MutableLiveData<Boolean>()
    val routeEditable = MutableLiveData<Boolean>()
    val snapRoadToggleVisible = MutableLiveData<Boolean>()
    val snapRoadSelected = MutableLiveData<Boolean>()
    val preparingSplit = MutableLiveData<Boolean>()
    val tripDetailsParts = MutableLiveData<List<TripDetailsSection>>()
    val tripState = MutableLiveData<Trip?>()
    val trips = MutableLiveData<List<Trip>?>()
    val tripRoute = MutableLiveData<TripRouteContainer>()
    val locationState = MutableLiveData<RouteEndPointLocationState>()
    val showTrips = MutableLiveData<Boolean?>()
    val canEditTrip = MutableLiveData<Boolean>()
    val canDeleteTrip = MutableLiveData<Boolean>()
    val hasPassages = MutableLiveData<Boolean>()
    val savedTripEvent = SingleLiveEvent<Trip>()
    val tripRequestEvent = SingleLiveEvent<Trip?>()
    val tripSubmittedEvent = SingleLiveEvent<Trip?>()
    val actionEnabled = MutableLiveData<Boolean>()
    val actionLabel = MutableLiveData<String>()
    val selectedTitleSourceState = MutableLiveData<NameType?>()
    val intentionRequired = MutableLiveData<Boolean>()
    val expanded = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()
    val passageCount = MutableLiveData<Int>()
    val tripAssignment = MutableLiveData<TripAssignmentContainer>()
    val tripType = MutableLiveData<TripTypeContainer>()
    val intention = MutableLiveData<String>()

    /**
     * The route variant last requested. loadRoute sets it, onRouteEmpty uses it to fall back, and
     * evviTor uses it to decide whether the regular route must be loaded first.
     */
    private var routingMode: RoutingMode = RoutingMode.regular

    /**
     * Milliseconds that showEvviTorAfterDelay waits before emitting evviTorEvent.
     */
    private val evviTorDelay = 1000L

    private fun updateLayout() {
        if (isTabletLayout()) {
            showTabletLayoutEvent.call()
        } else {
            showPhoneLayoutEvent.call()
        }
    }

    /**
     * Rebuilds all screen state from tripState and drops pending route and location loads. setTrip
     * must therefore call refreshRoute and loadLocation after this, or the new requests would be
     * disposed at once.
     */
    private fun updateTripDetails() {
        updateTitle()
        updateEditMode()
        updateRouteMap()
        // Adjustment trips get no location or passages sections. With no trip this is false.
        val manual = tripState.value?.let { TripFormatting.isAdjustment(it) } ?: false
        val parts = ArrayList<TripDetailsSection>()
        // Sections keep the order of the constructor list, and location, passages and assignment
        // each add a separator after themselves. Any other entry, separators included, is dropped.
        // Example: [map, location, passages, intention] for a non-adjustment trip with
        // prileViaPassageCount 3 gives [map, location, separator, passages, separator, intention].
        // For an adjustment trip it gives [map, intention].
        for (part in sourceTripDetailsPartsList) {
            when (part) {
                TripDetailsSection.map -> parts.add(TripDetailsSection.map)
                TripDetailsSection.info -> parts.add(TripDetailsSection.info)
                TripDetailsSection.tripType -> parts.add(TripDetailsSection.tripType)
                TripDetailsSection.location -> if (!manual) {
                    parts.add(TripDetailsSection.location)
                    parts.add(TripDetailsSection.separator)
                }
                TripDetailsSection.passages -> if (!manual) {
                    // A count of zero still shows the section; only a null count hides it.
                    if (tripState.value?.prileViaPassageCount != null) {
                        parts.add(TripDetailsSection.passages)
                        parts.add(TripDetailsSection.separator)
                    }
                }
                // This depends only on the user's capabilities, not on the trip, so adjustment
                // trips keep the assignment section.
                TripDetailsSection.assignment -> if (tripCapabilities.canHandleTripProjects() || tripCapabilities.canHandleTripTickets()) {
                    parts.add(TripDetailsSection.assignment)
                    parts.add(TripDetailsSection.separator)
                }
                TripDetailsSection.intention -> parts.add(TripDetailsSection.intention)
                else -> Unit
            }
        }
        tripDetailsParts.value = parts
        // The old loads belong to the previous trip. Disposing them stops their callbacks from
        // overwriting the new trip's route or location state.
        loadingRoute.value = false
        routeDisposable?.dispose()
        loadingLocation.value = false
        locationDisposable?.dispose()
        // Intention and trip type are seeded from the trip, so they compare equal in
        // hasUnsavedChanges until edited. TripTypeContainer gets false here, whereas
        // updateTripType passes true.
        intention.value = tripState.value?.intention ?: String()
        tripType.value = TripTypeContainer(tripState.value?.tripType ?: UsageType.unspecified, false)
        passageCount.value = tripState.value?.prileViaPassageCount ?: 0
        // With no trip, the assignment is built from an empty Trip() rather than left null.
        setTripAssignment(TripAssignment.fromTrip(tripState.value ?: Trip()))
        canEditTrip.value = isTripEditable()
        canDeleteTrip.value = isTripDeletable()
        hasPassages.value = arePassagesVisible()
        intentionRequired.value = isIntentionRequired()
        // updateAction runs last because it reads the intention, type and assignment set just
        // above.
        updateAction()
    }

    /**
     * Unsaved edits take precedence over approval. "approve" is offered where performAction
     * approves (an attested trip, or any trip where approval is enabled), if the trip is neither
     * locked nor barred from approval. With nothing to save and nothing to approve, the button
     * reads "save" but stays disabled.
     */
    private fun updateAction() {
        // With no trip, the label and enabled flag keep whatever values they had before.
        val trip = tripState.value
        if (trip != null) {
            if (hasUnsavedChanges()) {
                actionLabel.value = normalize("save")
                actionEnabled.value = true
            } else if ((trip.approvedState == ApprovalState2.attested || approvalEnabled) && TripFormatting.isNotProtectedAndActive(trip)) {
                actionLabel.value = normalize("approve")
                actionEnabled.value = true
            } else {
                actionLabel.value = normalize("save")
                actionEnabled.value = false
            }
        }
    }

    /**
     * snapRoadSelected is refreshed only while the toggle is visible, so a hidden toggle keeps its
     * last selection.
     */
    private fun updateSnapRoadToggle() {
        val routePoints = tripRoute.value?.tripRoutePointsList ?: emptyList()
        snapRoadToggleVisible.value = isSnapRoadAvailable() && routePoints.isNotEmpty()
        if (snapRoadToggleVisible.value == true) {
            snapRoadSelected.value = routingMode == RoutingMode.snapRoad
        }
    }

    /**
     * Editing needs a trip with a value, a non-empty route, canShowRoute and isTripEditable. A
     * missing trip or an empty route always gives false.
     */
    private fun updateRouteEditable() {
        val routePoints = tripRoute.value?.tripRoutePointsList ?: emptyList()
        val trip = tripState.value
        routeEditable.value =
            if (trip != null && canShowRoute && !TripFormatting.hasNoValue(trip) && routePoints.isNotEmpty()) {
                isTripEditable()
            } else {
                false
            }
    }

    /**
     * An unset titleSource or a null name falls back to the normalized "details" text.
     */
    private fun updateTitle() {
        val name = when (titleSource) {
            NameType.machineName -> tripState.value?.machineName
            NameType.driverName -> tripState.value?.driverName
            else -> null
        }
        title.value = name ?: normalize("details")
    }

    /**
     * When editable is set, exactly one of the two modes is visible, chosen by the trip's
     * editability. Otherwise both modes are hidden.
     */
    private fun updateEditMode() {
        if (editable && isRoutingAllowed()) {
            val trip = tripState.value
            if (trip != null && TripFormatting.isEditable(trip)) {
                editModeVisible.value = true
                readOnlyModeVisible.value = false
            } else {
                editModeVisible.value = false
                readOnlyModeVisible.value = true
            }
        } else {
            editModeVisible.value = false
            readOnlyModeVisible.value = false
        }
    }

    /**
     * Branches are checked in order. An attested trip is approved through saveTrip(true), after a
     * confirmation when passagesFirst is set. Otherwise, an active unprotected trip with approval
     * enabled opens the approval flow, unless edits are unsaved. Anything else is a plain save.
     * Without a trip nothing happens.
     */
    private fun performAction() {
        val trip = tripState.value ?: return
        if ((trip.approvedState == ApprovalState2.attested)) {
            if (passagesFirst) {
                approveConfirmationEvent.call()
            } else {
                saveTrip(true)
            }
        } else if (approvalEnabled && TripFormatting.isNotProtectedAndActive(trip)) {
            if (hasUnsavedChanges()) {
                unsavedChangesBeforeApprovalEvent.call()
            } else {
                // Since hasUnsavedChanges was false, the type and assignment passed here match the
                // stored trip in every id that method checks.
                approveTripsEvent.value =
                    DriverHandleApproveTripsContainer(listOf(trip), currentTripType(), currentAssignment())
            }
        } else {
            saveTrip(false)
        }
    }

    private fun saveTrip(approve: Boolean) {
        // Disposing first means only the latest save's result reaches onSaveResult. Its doFinally
        // clears saving before the new request raises it again.
        saveDisposable?.dispose()

        // Only approval demands an intention. A plain save skips this check, so an empty intention
        // can still be saved.
        if (approve && isIntentionRequired() && currentIntention().isEmpty()) {
            intentionRequiredEvent.call()
            return
        }

        // Project, work order and ticket are captured here and handed to onSaveResult.
        // onSaveResult instead reads intention and trip type afresh when the response arrives.
        val trip = tripState.value ?: return
        val tripType = currentTripType()
        val intention = currentIntention()
        val assignment = currentAssignment()
        val project = assignment?.project
        val ticket = assignment?.ticket
        val workOrder = assignment?.workOrder
        // The ids of the assigned project, work order ticket and activity are sent, each null when
        // nothing is assigned. isSuccessful and fenviLioError go to onSaveResult, and a thrown
        // error goes to onSaveError.
        saveDisposable = tripRepository.submitBulkReport(
            listOf(trip),
            tripType,
            true,
            intention,
            true,
            approve,
            approve,
            project?.id,
            true,
            workOrder?.ticketId,
            true,
            ticket?.activityId,
            true
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { saving.value = true }
            .doFinally { saving.value = false }
            .subscribe({ result -> onSaveResult(trip, approve, project, workOrder, ticket, result.isSuccessful, result.fenviLioError) },
                { error -> onSaveError(error) })
    }

    /**
     * Whether projects and tickets can be handled is read from tripCapabilities each time and
     * carried in the container.
     */
    private fun setTripAssignment(assignment: TripAssignment) {
        tripAssignment.value =
            TripAssignmentContainer(assignment, tripCapabilities.canHandleTripProjects(), tripCapabilities.canHandleTripTickets())
    }

    /**
     * Packs five flags in this order: a route load is running, route points exist, the trip is
     * finalised, a geofence is set, and that geofence is a company location. A missing trip makes
     * the last three false.
     */
    private fun updateLocationState() {
        val loading = loadingRoute.value ?: false
        val routePoints = tripRoute.value?.tripRoutePointsList ?: emptyList()
        val hasRoutePoints = routePoints.isNotEmpty()
        val supportsLocation = tripState.value?.let { TripFormatting.isFinalised(it) } ?: false
        val hasLocation = tripState.value?.geofenceLocation != null
        val isWorkLocation = tripState.value?.geofenceLocation?.companyLocation ?: false
        locationState.value = RouteEndPointLocationState(loading, hasRoutePoints, supportsLocation, hasLocation, isWorkLocation)
    }

    /**
     * Without a trip the old route container stays, but the dependent flags are still recomputed
     * from it.
     */
    private fun setRoutePoints(routePoints: List<TripPosition>) {
        val trip = tripState.value
        if (trip != null) {
            tripRoute.value = TripRouteContainer(trip, currentTripType(), routePoints)
        }
        updateRouteEditable()
        updateSnapRoadToggle()
        updateLocationState()
    }

    /**
     * These read the user's current edits with the same fallbacks hasUnsavedChanges uses for the
     * stored trip: an empty intention, the unspecified type, or no assignment.
     */
    private fun currentIntention(): String = intention.value ?: String()

    private fun currentAssignment(): TripAssignment? = tripAssignment.value?.tripAssignment

    private fun currentTripType(): UsageType = tripType.value?.tripType ?: UsageType.unspecified

    /**
     * Only the loading flag and the location state change; errorEvent is left untouched.
     */
    private fun onLocationError(error: Throwable) {
        loadingLocation.value = false
        updateLocationState()
    }

    /**
     * The geofence is stored on the trip object itself. Later reads see it, and loadLocation then
     * skips a new request.
     */
    private fun onLocationLoaded(location: Geofence) {
        loadingLocation.value = false
        tripState.value?.geofenceLocation = location
        updateLocationState()
    }

    private fun isRoutingAllowed(): Boolean {
        // The tree's Machine carries no setting that hides the route, so routing is allowed.
        return true
    }

    /**
     * A failed route is handled like an empty one, snap-road fallback included, and a pending
     * split still opens.
     */
    private fun onRouteError(error: Throwable) {
        loadingRoute.value = false
        onRouteEmpty()
        if (splitAfterRouteLoading) {
            showEvviTorAfterDelay()
            splitAfterRouteLoading = false
        }
    }

    /**
     * Example: a snapped route with no points calls onRouteEmpty, which requests the regular
     * route. The split flag is then cleared after this first response, not after the fallback
     * response.
     */
    private fun onRouteLoaded(routePoints: List<TripPosition>) {
        loadingRoute.value = false
        if (routePoints.isEmpty()) {
            onRouteEmpty()
        } else {
            setRoutePoints(routePoints)
        }
        if (splitAfterRouteLoading) {
            showEvviTorAfterDelay()
            splitAfterRouteLoading = false
        }
    }

    // Without a snapped route the trip falls back to the regular route
    private fun onRouteEmpty() {
        // In regular mode the route becomes empty, which turns off route editing and the snap
        // toggle. In snap mode a new request for the regular route is made instead.
        when (routingMode) {
            RoutingMode.regular -> setRoutePoints(emptyList())
            RoutingMode.snapRoad -> {
                loadRoute(RoutingMode.regular)
            }
        }
    }

    private fun onSubmitError(error: Throwable) {
        errorEvent.value = error
    }

    /**
     * Combines the constructor's editable flag with the trip's own editability. No trip means not
     * editable.
     */
    private fun isTripEditable(): Boolean {
        return editable && (tripState.value?.let { TripFormatting.isEditable(it) } ?: false) && isRoutingAllowed()
    }

    /**
     * A false result becomes an ApiException with UNKNOWN_ERROR, so the view shows it through the
     * same errorEvent as thrown errors.
     */
    private fun onSubmitResult(isSuccess: Boolean) {
        if (isSuccess) {
            tripSubmittedEvent.value = tripState.value
        } else {
            errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun isTripDeletable(): Boolean {
        return isTripEditable() && (tripState.value?.let { TripFormatting.isNotProtected(it) } ?: false)
    }

    /**
     * Editable trips always offer passages. Read-only trips offer them only when at least one
     * exists, with a null count treated as zero.
     */
    private fun arePassagesVisible(): Boolean {
        if (isTripEditable()) {
            return true
        }
        return (tripState.value?.prileViaPassageCount ?: 0) > 0
    }

    private fun isSnapRoadAvailable(): Boolean {
        val trip = tripState.value
        return trip != null && !TripFormatting.isAdjustment(trip)
    }

    private fun onSaveError(error: Throwable) {
        errorEvent.value = error
    }

    /**
     * On success, the edits are copied onto the captured trip. While that trip is still in
     * tripState, hasUnsavedChanges turns false, and updateAction switches to approve or a disabled
     * save. Approved trips are marked locally. Then either the submit chained by onSubmitClicked
     * runs, or savedTripEvent fires when openTripOnSave is set. On failure, an ErrorResponse is
     * shown if one came back; otherwise saveFailedEvent fires.
     */
    private fun onSaveResult(
        trip: Trip,
        approve: Boolean,
        project: ProjectInfo?,
        workOrder: Ticket?,
        ticket: Activity2?,
        success: Boolean,
        error: ErrorResponse?
    ) {
        if (success) {
            trip.intention = currentIntention()
            trip.tripType = currentTripType()
            trip.projectId = project?.id
            trip.projectName = project?.name
            trip.projectDescription = project?.description
            trip.ticketId = workOrder?.ticketId
            trip.ticketName = workOrder?.name
            trip.ticketDescription = workOrder?.description
            trip.activityId = ticket?.activityId
            trip.activityName = ticket?.activityName
            trip.activityDescription = ticket?.description
            if (approve) {
                trip.approvedState = ApprovalState2.approved
            }
            updateAction()
            if (submitAfterSave) {
                submitTrip()
            } else if (openTripOnSave) {
                savedTripEvent.value = trip
            }
        } else if (error != null) {
            saveErrorEvent.value = error
        } else {
            saveFailedEvent.call()
        }
    }

    /**
     * With no trip, the request is sent with id -1. A true result fires tripSubmittedEvent with
     * the current tripState value.
     */
    private fun submitTrip() {
        val tripId = tripState.value?.tripId ?: -1
        submitDisposable?.dispose()
        submitDisposable = tripRepository.canEdit(listOf(tripId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { processing.value = true }
            .doFinally { processing.value = false }
            .subscribe({ isSuccess -> onSubmitResult(isSuccess) }, { error -> onSubmitError(error) })
    }

    /**
     * Compares only the intention, the trip type and the three assignment ids, mapping null to the
     * same default on both sides. Example: a stored projectId of null with no assigned project
     * gives -1 against -1, so no change. A stored projectId of 5 with the project cleared gives 5
     * against -1, an unsaved change.
     */
    private fun hasUnsavedChanges(): Boolean {
        if ((tripState.value?.intention ?: String()) != currentIntention()) {
            return true
        }
        if ((tripState.value?.tripType ?: UsageType.unspecified) != currentTripType()) {
            return true
        }
        val projectId = tripState.value?.projectId ?: -1
        if (projectId != (currentAssignment()?.project?.id ?: -1)) {
            return true
        }
        val workOrderId = tripState.value?.ticketId ?: -1
        if (workOrderId != (currentAssignment()?.workOrder?.ticketId ?: -1)) {
            return true
        }
        val ticketId = tripState.value?.activityId ?: -1
        return ticketId != (currentAssignment()?.ticket?.activityId ?: -1)
    }

    /**
     * Snapping is requested whenever the trip allows it. An empty snapped result then falls back
     * to the regular route in onRouteEmpty.
     */
    fun refreshRoute() {
        loadRoute(if (isSnapRoadAvailable()) RoutingMode.snapRoad else RoutingMode.regular)
    }

    /**
     * Only screens that list a location section fetch locations. If the trip already has a
     * geofence or has no locationId, no request is made and loadingLocation stays false.
     */
    private fun loadLocation() {
        if (!sourceTripDetailsPartsList.contains(TripDetailsSection.location)) {
            return
        }
        loadingLocation.value = false
        locationDisposable?.dispose()
        val trip = tripState.value
        if (trip != null && trip.geofenceLocation == null) {
            val locationId = trip.locationId
            if (locationId != null) {
                locationDisposable = locationRepository.getTool(locationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { loadingLocation.value = true }
                    .subscribe({ location -> onLocationLoaded(location) }, { error -> onLocationError(error) })
            }
        }
    }

    /**
     * Uses the trip type currently selected, not the saved one, so switching to workType can make
     * the intention required before saving.
     */
    private fun isIntentionRequired(): Boolean {
        val tripType = this.tripType.value?.tripType ?: UsageType.unspecified
        return tripCapabilities.isIntentionRequired && tripType == UsageType.workType && isTripEditable()
    }

    private fun isTabletLayout(): Boolean {
        if (isTablet) {
            return true
        }
        return false
    }

    /**
     * The new location is placed at the given route point. The container carries no existing
     * Geofence and uses the add action.
     */
    private fun addLocation(position: TripPosition) {
        val point = GeoPoint()
        point.latitude = position.lat
        point.longitude = position.long
        addLocationEvent.value = LocationInputDataContainer(
            null,
            LocationDetailsAction.add,
            TripMode.classicUnspecified,
            point,
            com.tortevio.vallevel.R.drawable.b_dot_private,
            "B",
            false
        )
    }

    /**
     * The old request is disposed and the flag lowered first, so only the newest request's
     * callbacks run. A trip with no value gets an empty route without any request.
     */
    private fun loadRoute(mode: RoutingMode) {
        loadingRoute.value = false
        // routingMode is set before the early return, so onRouteEmpty and evviTor see the mode
        // that was last requested even when no request is made.
        routingMode = mode
        routeDisposable?.dispose()

        val trip = tripState.value ?: return
        if (TripFormatting.hasNoValue(trip)) {
            setRoutePoints(emptyList())
            return
        }
        val routeSource = when (mode) {
            // The regular route is requested by trip, machine and start time, using the current
            // time when startTime is null. The snapped route needs only the trip id.
            RoutingMode.regular -> tripRepository.getDriverRankings(trip.tripId, trip.machineId, trip.startTime ?: java.util.Date())
            RoutingMode.snapRoad -> tripRepository.getMachineRankings(trip.tripId)
        }
        routeDisposable = routeSource
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingRoute.value = true }
            .subscribe({ tripRoutePointsList -> onRouteLoaded(tripRoutePointsList) }, { error -> onRouteError(error) })
    }

    private fun editPrivateLocation(location: Geofence) {
        editPrivateLocationEvent.value = LocationInputDataContainer(
            location,
            LocationDetailsAction.edit,
            null,
            null,
            com.tortevio.vallevel.R.drawable.b_dot_private,
            "B",
            false
        )
    }

    /**
     * This waits evviTorDelay (1000 ms) on the main thread, then clears preparingSplit right
     * before the split screen event, so the indicator covers the whole wait.
     */
    private fun showEvviTorAfterDelay() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(evviTorDelay)
            preparingSplit.value = false
            // tripState and machine are read when the delay ends, so a trip set during the wait is
            // the one passed on.
            evviTorEvent.value = TripSplitInputDataContainer(machine?.machineId, tripState.value)
        }
    }

    private fun editWorkLocation(location: Geofence) {
        editWorkLocationEvent.value = LocationInputDataContainer(
            location,
            LocationDetailsAction.edit,
            null,
            null,
            com.tortevio.vallevel.R.drawable.b_dot_work,
            "B",
            false
        )
    }

    /**
     * Tablets show the map for every trip except adjustments. Phones always get hideRouteMapEvent.
     */
    private fun updateRouteMap() {
        updateLayout()
        val manual = tripState.value?.let { TripFormatting.isAdjustment(it) } ?: false
        if (isTablet && !manual) {
            showRouteMapEvent.call()
        } else {
            hideRouteMapEvent.call()
        }
    }

    fun approve() {
        saveTrip(true)
    }

    fun onCloseRequested() {
        if (hasUnsavedChanges()) {
            unsavedChangesEvent.call()
        } else {
            noChangesEvent.call()
        }
    }

    fun selectRegularRoute() {
        loadRoute(RoutingMode.regular)
    }

    fun selectSnapRoad() {
        loadRoute(RoutingMode.snapRoad)
    }

    fun editIntention() {
        if (isTripEditable()) {
            editIntentionEvent.value = currentIntention()
        }
    }

    /**
     * A missing or unfinalised trip can only get a new location at the first route point. A
     * finalised trip edits its geofence as a work or private location, or adds one if it has none.
     * With no route points, nothing happens.
     */
    fun onLocationClicked() {
        val trip = tripState.value
        if (trip == null || !TripFormatting.isFinalised(trip)) {
            val routePoints = tripRoute.value?.tripRoutePointsList ?: emptyList()
            val firstPoint = routePoints.firstOrNull()
            if (firstPoint != null) {
                addLocation(firstPoint)
            }
        } else {
            val location = tripState.value?.geofenceLocation
            if (location != null) {
                // A null companyLocation is treated as a private location.
                if (location.companyLocation == true) {
                    editWorkLocation(location)
                } else {
                    editPrivateLocation(location)
                }
            } else {
                val routePoints = tripRoute.value?.tripRoutePointsList ?: emptyList()
                val firstPoint = routePoints.firstOrNull()
                if (firstPoint != null) {
                    addLocation(firstPoint)
                }
            }
        }
    }

    fun toggleExpanded() {
        // A value that was never set counts as collapsed, so the first toggle expands.
        expanded.value = !(expanded.value ?: false)
    }

    fun submit() {
        submitTrip()
    }

    fun onMapClicked() {
        mapClickEvent.call()
    }

    fun showPassages() {
        if (arePassagesVisible()) {
            val trip = tripState.value
            if (trip != null) {
                passagesEvent.value = PassagesListInputContainer(trip, isTripEditable())
            }
        }
    }

    fun onAssignmentClicked() {
        // Projects are picked directly only when no partner company type is enabled. Otherwise,
        // the first enabled type opens the partner assignment with the current assignment.
        if (isTripEditable()) {
            val partners = passageRepository.getEnabledCompanyTypes()
            if (partners.isNotEmpty()) {
                selectPartnerEvent.value = PartnerAssignmentContainer(partners[0], currentAssignment())
            } else {
                selectProjectEvent.value = currentAssignment()?.project
            }
        }
    }

    fun openApproval() {
        val trip = tripState.value
        if (trip != null) {
            approveTripsEvent.value =
                DriverHandleApproveTripsContainer(listOf(trip), currentTripType(), currentAssignment())
        }
    }

    fun save() {
        saveTrip(false)
    }

    fun evviTor() {
        // In regular mode the split screen opens at once. In snap mode, preparingSplit is raised,
        // the regular route is loaded, and the split screen opens evviTorDelay after that load
        // ends.
        val trip = tripState.value ?: return
        if (!trip.isSplittable) {
            splitNotAllowedEvent.call()
        } else {
            when (routingMode) {
                RoutingMode.regular -> {
                    evviTorEvent.value = TripSplitInputDataContainer(machine?.machineId, trip)
                }
                RoutingMode.snapRoad -> {
                    // Splitting works on the regular route, so it is loaded first
                    preparingSplit.value = true
                    splitAfterRouteLoading = true
                    loadRoute(RoutingMode.regular)
                }
            }
        }
    }

    fun onSubmitClicked() {
        // This flag is read in onSaveResult and reset only by onSaveClicked. It does not apply to
        // the approval branch of performAction, which does not save.
        submitAfterSave = true
        performAction()
    }

    fun confirmApprove() {
        saveTrip(true)
    }

    fun onLocationSelected(locationId: Int, intention: String) {
        // The intention changes only for editable trips, but the location id is stored regardless.
        // Clearing geofenceLocation makes loadLocation fetch the geofence for the new id.
        if (isTripEditable()) {
            updateIntention(intention)
        }
        tripState.value?.locationId = locationId
        tripState.value?.geofenceLocation = null
        updateLocationState()
        loadLocation()
    }

    fun clearLocation() {
        // Only the trip object changes. No request is made, and hasUnsavedChanges does not compare
        // location fields.
        tripState.value?.geofenceLocation = null
        tripState.value?.locationId = null
        updateLocationState()
    }

    fun updateIntention(intention: String) {
        this.intention.value = intention
        updateAction()
    }

    fun setTrip(trip: Trip) {
        // Unlike setInputData, this also starts the route and location loads.
        tripState.value = trip
        updateTripDetails()
        refreshRoute()
        loadLocation()
    }

    fun onSubmitRequested() {
        if (hasUnsavedChanges()) {
            unsavedChangesBeforeSubmitEvent.call()
        } else {
            submitTrip()
        }
    }

    fun requestTrip() {
        tripRequestEvent.value = tripState.value
    }

    fun onSaveClicked() {
        submitAfterSave = false
        performAction()
    }

    fun onIntentionChanged(intention: String) {
        this.intention.value = intention
        updateAction()
    }

    fun onTripAssignmentChanged(tripAssignment: TripAssignment) {
        setTripAssignment(tripAssignment)
        updateAction()
    }

    fun onPassagesChanged(passagesList: List<TaxPassage>) {
        // Only the counts change. The section list and hasPassages keep their values until the
        // next updateTripDetails.
        tripState.value?.prileViaPassageCount = passagesList.size
        passageCount.value = passagesList.size
    }

    fun onProjectSelected(project: ProjectInfo?) {
        // The existing assignment object is changed in place, so its work order and ticket stay.
        // Only the project is replaced, and the result is posted again through setTripAssignment.
        val assignment = currentAssignment() ?: TripAssignment()
        assignment.project = project
        setTripAssignment(assignment)
        updateAction()
    }

    fun updateTripType(tripType: UsageType) {
        // The route container is rebuilt with the new type so observers receive it again with the
        // same points.
        this.tripType.value = TripTypeContainer(tripType, true)
        intentionRequired.value = isIntentionRequired()
        val route = tripRoute.value
        if (route != null) {
            tripRoute.value = TripRouteContainer(route.trip, currentTripType(), route.tripRoutePointsList)
        }
        updateAction()
    }

    fun close() {
        closeEvent.call()
    }

    override fun onCleared() {
        super.onCleared()
        routeDisposable?.dispose()
        locationDisposable?.dispose()
        saveDisposable?.dispose()
        submitDisposable?.dispose()
    }

    fun onResume() {
        // The route is reloaded when none is shown yet, or when it was built for a trip that
        // differs from tripState under Trip's equality.
        val routeTrip = tripRoute.value?.trip
        val trip = tripState.value
        if (routeTrip == null || trip == null || routeTrip != trip) {
            refreshRoute()
        }
    }

    fun setInputData(data: TripDetailsInputDataContainer?) {
        // A null container clears machine, trip and trip list. showTrips becomes null rather than
        // false when no list is given. The route flags start false, and no route or location is
        // loaded here.
        machine = data?.machine
        tripState.value = data?.trip
        trips.value = data?.tripsList
        showTrips.value = data?.tripsList?.isNotEmpty()
        selectedTitleSourceState.value = selectedTitleSource
        routeEditable.value = false
        snapRoadToggleVisible.value = false
        canEditTrip.value = isTripEditable()
        canDeleteTrip.value = isTripDeletable()
        hasPassages.value = arePassagesVisible()
        title.value = normalize("details")
        updateTripDetails()
    }
}
