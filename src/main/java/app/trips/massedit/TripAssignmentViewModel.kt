/*
 * Drives a mass-edit screen that changes usage type, project/activity/ticket assignment and
 * intention for a list of selected trips in one bulk request. A caller first passes the trips and
 * two saving flags to applyInitialState, then calls reload, which sets up the rows, fills them
 * from what the trips share and publishes the row list and header texts. Check, switch and details
 * callbacks change the row state that isSubmitEnabled, buildItems and submit read later. Every
 * submit path turns the checked rows into update flags and runs the intention conflict check. It
 * then sends one bulk request whose success is written back into the same Trip objects before they
 * are published.
 */
package app.trips.massedit

import app.access.UserAccess
import app.driver.trips.DriverHandleApproveTripsContainer
import app.driver.trips.DriverTripsListMassEditContainer
import app.fleet2.Activity2
import app.fleet2.ApprovalState2
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.ProjectInfo
import app.journal.entity.Trip
import app.journal.entity.UpdateTripsResult
import app.list.items.ListItemModel
import app.machines3.TripAssignmentRepresentationContainer
import app.machines3.TripAssignment
import app.mapping.TripFormatting.isApprovedOrAttested
import app.mapping.TripFormatting.isNotProtectedAndActive
import app.model.reporting.ErrorResponse
import app.overview.EditableTextItem
import app.separator.SeparatorSize
import app.separator.TableSeparatorAdapter
import app.tablecheck.CheckAdapter
import app.tablecheck.CheckListener
import app.ticket.Ticket
import app.trippartner.TripPartnerAssignmentDataContainer
import app.trips.ReportApi
import app.trips4.TripFilter
import app.trips4.TripFilterMode
import app.util.SingleLiveEvent
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.inject
import partner.PartnerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import ui.details.DetailsItemListener

class TripAssignmentViewModel :
    TableDetailsViewModel(),
    CheckListener,
    ToggleListener,
    DetailsItemListener {

    /**
     * Injected through Koin; assignmentService sends the bulk update, projectSettings gates the
     * project, ticket and intention rules, workFilter counts trips per filter mode and tripsSource
     * lists the enabled company types.
     */
    val assignmentService by inject<ReportApi>()
    val projectSettings by inject<UserAccess>()
    val workFilter by inject<TripFilter>()
    val tripsSource by inject<PartnerManager>()

    /**
     * Each SingleLiveEvent carries one outcome to the screen, such as the updated trips, a
     * navigation target, a confirmation count or an error.
     */
    val assignmentsLiveData = SingleLiveEvent<List<Trip>>()
    val tripLiveData = SingleLiveEvent<ProjectInfo>()
    val projectLiveData = SingleLiveEvent<TripPartnerAssignmentDataContainer>()
    val intentionTextLiveData = SingleLiveEvent<String>()
    val workCountLiveData = SingleLiveEvent<Int>()
    val privateCountLiveData = SingleLiveEvent<Int>()
    val conflictLiveData = SingleLiveEvent<Void>()
    val errorLiveData = SingleLiveEvent<ErrorResponse>()
    val summaryLiveData = SingleLiveEvent<DriverHandleApproveTripsContainer>()

    /**
     * Holds only the latest bulk request, so starting a new one or clearing the view model
     * disposes the previous subscription.
     */
    private var disposable: Disposable? = null
    private var shouldAskForApprovingOnSaving = false
    private var shouldConfirmForApprovedTripOnSaving = false

    private val workItem = TableSeparatorAdapter()
    private val countsItem = TripsMassEditHeaderItem()
    private val privateItem = TableSeparatorAdapter()
    private val markAllWorkItem = CheckAdapter(this)
    private val markAllPrivateItem = CheckAdapter(this)
    private val headerItem = TableSeparatorAdapter()
    private val updateWorkItem = TableSwitchItem(this)
    private val tripSelectionItem = DetailsItem(this)
    private val footerItem = TableSeparatorAdapter()
    private val updateIntentionItem = TableSwitchItem(this)
    private val intentionItem = EditableTextItem(this)

    /**
     * The same Trip instances are mutated in publishResult after a successful save, so the list
     * published afterwards reflects the new values.
     */
    private var assignments: List<Trip> = emptyList()

    /**
     * Must run before reload, because reload and every later count, label and submit read the
     * fields set here; a null state yields an empty list and both flags false.
     */
    fun applyInitialState(
        state: DriverTripsListMassEditContainer?
    ) {
        assignments = state?.tripsList.orEmpty()
        shouldAskForApprovingOnSaving = state?.shouldAskForApprovingOnSaving ?: false
        shouldConfirmForApprovedTripOnSaving =
            state?.shouldConfirmForApprovedTripOnSaving ?: false
    }

    /**
     * Order matters: row titles must be set before updateTripsMassEdit binds the selection row and
     * publishes the list, and the label uses the count already loaded, for example 3 trips give
     * "3" plus the trips_selected text.
     */
    fun reload() {
        setupItems()
        updateTripsMassEdit()
        optionChecked.setValue(
            selectedTripsLabel(
                assignments.size
            )
        )
        optionItems.setValue(normalize("update"))
        navigateBack.setValue(null)
        updateActionsVisibility()
    }

    fun submitWork() {
        submit(true)
    }

    fun submitPrivate() {
        submit(false)
    }

    /**
     * Takes the same path as submitWork, with markAsWork true.
     */
    fun submitWorkSelection() {
        submit(true)
    }

    /**
     * Does not save; it bundles the trips, the chosen type (null when neither mark-all row is
     * checked) and the assignment (null unless the update switch is on) for another screen to
     * handle.
     */
    fun submitMixed() {
        val type: UsageType? = when {
            markAllWorkItem.checked -> UsageType.workType
            markAllPrivateItem.checked -> UsageType.privateType
            else -> null
        }
        val assignment = when {
            updateWorkItem.checked -> tripSelectionItem.payload as? TripAssignment
            else -> null
        }
        summaryLiveData.setValue(
            DriverHandleApproveTripsContainer(assignments, type, assignment)
        )
    }

    /**
     * Picks the save path from the trips' states: if every trip passes isApprovedOrAttested, the
     * work path runs, either asking for confirmation with the trip count or saving straight away.
     * Otherwise, when asking is enabled and every trip passes isNotProtectedAndActive, the count
     * goes to privateCountLiveData; in any other case the trips are saved with markAsWork false.
     * For example, with 3 trips where one is not approved, the work path is skipped.
     */
    override fun loadExpenses() {
        var canAllTripsBeWorkType = true
        var canAllTripsBePrivateType = true
        for (trip in assignments) {
            if (!isApprovedOrAttested(trip)) {
                canAllTripsBeWorkType = false
            }
            if (!isNotProtectedAndActive(trip)) {
                canAllTripsBePrivateType = false
            }
        }
        if (canAllTripsBeWorkType) {
            if (shouldConfirmForApprovedTripOnSaving) {
                workCountLiveData.setValue(assignments.size)
            } else {
                submit(true)
            }
            return
        }
        if (shouldAskForApprovingOnSaving && canAllTripsBePrivateType) {
            privateCountLiveData.setValue(assignments.size)
        } else {
            submit(false)
        }
    }

    /**
     * Replaces the whole selection and rebinds the row so its value, title and detail follow the
     * new assignment.
     */
    fun setTripAssignment(tripAssignment: TripAssignment) {
        tripSelectionItem.payload = tripAssignment
        updateTripSelection()
    }

    /**
     * Changes only the project on the assignment already held by the row; if the payload is not a
     * TripAssignment, nothing changes but the row is still rebound.
     */
    fun setProject(project: ProjectInfo?) {
        (tripSelectionItem.payload as? TripAssignment)?.let { assignment ->
            assignment.project = project
        }
        updateTripSelection()
    }

    fun setIntention(intention: String?) {
        intentionItem.detail = intention
        intentionItem.bind()
    }

    fun noop() = Unit

    /**
     * The row's own checked value is flipped here instead of using the checked argument, and
     * checking one mark-all row unchecks the other, so at most one of work or private can be
     * checked.
     */
    override fun onCheckChanged(viewModel: CheckAdapter, checked: Boolean) {
        when {
            viewModel === markAllWorkItem -> {
                markAllWorkItem.checked = !markAllWorkItem.checked
                if (markAllWorkItem.checked) {
                    markAllPrivateItem.checked = false
                }
            }

            viewModel === markAllPrivateItem -> {
                markAllPrivateItem.checked = !markAllPrivateItem.checked
                if (markAllPrivateItem.checked) {
                    markAllWorkItem.checked = false
                }
            }
        }
        markAllWorkItem.updateCheckState()
        markAllPrivateItem.updateCheckState()
        updateActionsVisibility()
    }

    /**
     * Rebuilds the list so the selection or intention row appears or disappears with its switch,
     * then refreshes whether actions are shown.
     */
    override fun onCheckedChanged(
        viewModel: TableSwitchItem,
        checked: Boolean
    ) {
        toastMessage.setValue(buildItems())
        updateActionsVisibility()
    }

    /**
     * For the selection row, the first enabled company type, when any exists, opens the partner
     * assignment flow with the current assignment; with none, only the current project is sent on.
     * For the intention row, the current text is sent for editing.
     */
    override fun onDetailsItemClick(viewModel: DetailsItem) {
        if (viewModel === tripSelectionItem) {
            val assignment = viewModel.payload as? TripAssignment
            val availableSources =
                tripsSource.getEnabledCompanyTypes()
            if (availableSources.isNotEmpty()) {
                projectLiveData.setValue(
                    TripPartnerAssignmentDataContainer(availableSources[0], assignment)
                )
            } else {
                tripLiveData.setValue(assignment?.project)
            }
        } else if (viewModel == intentionItem) {
            intentionTextLiveData.setValue(intentionItem.detail)
        }
    }

    override fun onRefresh() = Unit

    /**
     * Disposes the pending bulk request so its callbacks no longer post to this view model.
     */
    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    /**
     * Both mark-all rows start disabled and dimmed; updateTripsMassEdit later decides only whether
     * they are clickable.
     */
    private fun setupItems() {
        headerItem.size = SeparatorSize.small
        workItem.size = SeparatorSize.small
        footerItem.size = SeparatorSize.small
        privateItem.size = SeparatorSize.small
        markAllWorkItem.title = normalize("mark_all_as_work")
        markAllWorkItem.iconRes = R.drawable.icon_work_car
        markAllWorkItem.enabled = false
        markAllWorkItem.dimmed = true
        markAllPrivateItem.title = normalize("mark_all_as_private")
        markAllPrivateItem.iconRes = R.drawable.icon_private_car
        markAllPrivateItem.enabled = false
        markAllPrivateItem.dimmed = true
        // The label lists only the permitted targets, e.g. "project / work_order" text when both
        // are allowed and an empty label when neither is.
        val targetNames: MutableList<String> = ArrayList()
        if (projectSettings.canHandleTripProjects()) {
            targetNames.add(normalize("project"))
        }
        if (projectSettings.canHandleTripTickets()) {
            targetNames.add(normalize("work_order"))
        }
        val targetLabel = targetNames.joinToString(" / ")
        updateWorkItem.title = normalize("update") + " " + targetLabel
        tripSelectionItem.title = targetLabel
        tripSelectionItem.disclosureVisible = true
        updateIntentionItem.title = normalize("update_intention")
        intentionItem.title = normalize("intention")
        intentionItem.visible = true
    }

    /**
     * Counts work and private trips with the filter, locks both mark-all rows when any trip
     * disallows a type change, and prefills the intention and selection rows from what all trips
     * share before publishing the rows.
     */
    private fun updateTripsMassEdit() {
        val workTripsCount = workFilter.filterTrips(
            assignments,
            TripFilterMode.onlyWork
        ).size
        val privateTripsCount = workFilter.filterTrips(
            assignments,
            TripFilterMode.onlyPrivate
        ).size
        countsItem.title = workTripsCount
        countsItem.count = privateTripsCount
        val hasLockedAssignments = assignments.any { !it.isTripTypeChangeAllowed }
        markAllWorkItem.clickable = !hasLockedAssignments
        markAllPrivateItem.clickable = !hasLockedAssignments
        intentionItem.detail = commonIntention()
        val representativeAssignment = buildTripAssignment()
        tripSelectionItem.payload = representativeAssignment
        updateTripSelection()
        errorEvents.setValue(buildItems())
    }

    /**
     * Row order is fixed; the selection row is added only while its switch is on, and the
     * intention row only while its switch is on, so toggling a switch needs a rebuild.
     */
    private fun buildItems(): List<ListItemModel> {
        val items: MutableList<ListItemModel> = ArrayList()
        items.add(workItem)
        items.add(countsItem)
        items.add(privateItem)
        items.add(markAllWorkItem)
        items.add(markAllPrivateItem)
        // The project or the ticket permission adds the assignment rows.
        if (projectSettings.canHandleTripProjects() || projectSettings.canHandleTripTickets()) {
            items.add(headerItem)
            items.add(updateWorkItem)
            if (updateWorkItem.checked) {
                items.add(tripSelectionItem)
            }
        }
        items.add(footerItem)
        items.add(updateIntentionItem)
        if (updateIntentionItem.checked) {
            items.add(intentionItem)
        }
        return items
    }

    /**
     * Without a TripAssignment payload, the value shows "-" and title and detail become null.
     */
    private fun updateTripSelection() {
        val assignment = tripSelectionItem.payload as? TripAssignment
        val representation: TripAssignmentRepresentationContainer? =
            assignment?.createRepresentation(
                projectSettings.canHandleTripProjects(),
                projectSettings.canHandleTripTickets()
            )
        tripSelectionItem.value = representation?.valueText ?: "-"
        tripSelectionItem.title = representation?.titleText
        tripSelectionItem.detail = representation?.descriptionText
        tripSelectionItem.bind()
    }

    /**
     * Actions are shown only while at least one mark-all row or update switch is on.
     */
    private fun updateActionsVisibility() {
        dialogVisible.setValue(isSubmitEnabled)
    }

    /**
     * An unchecked mark-all pair means the type is sent as unspecified with its update flag false,
     * and an empty intention field is sent as "".
     */
    private fun submit(markAsWork: Boolean) {
        val assignment = tripSelectionItem.payload as? TripAssignment
        val shouldUpdateAssignment = updateWorkItem.checked
        val intention = intentionItem.detail ?: ""
        val shouldUpdateIntention = updateIntentionItem.checked
        var tripType = UsageType.unspecified
        val shouldUpdateTripType: Boolean
        when {
            markAllWorkItem.checked -> {
                shouldUpdateTripType = true
                tripType = UsageType.workType
            }

            markAllPrivateItem.checked -> {
                shouldUpdateTripType = true
                tripType = UsageType.privateType
            }

            else -> {
                shouldUpdateTripType = false
            }
        }
        // A conflict stops the save before any request and only signals the screen.
        if (hasConflict(
                tripType,
                shouldUpdateIntention,
                intention
            )
        ) {
            conflictLiveData.call()
            return
        }
        loadAssignments(
            assignments,
            tripType,
            shouldUpdateTripType,
            intention,
            shouldUpdateIntention,
            markAsWork,
            markAsWork,
            assignment?.project,
            assignment?.workOrder,
            assignment?.ticket,
            shouldUpdateAssignment
        )
    }

    // Tells whether saving would leave work trips without the required intention.
    private fun hasConflict(
        tripType: UsageType,
        withIntention: Boolean,
        intentionText: String
    ): Boolean {
        // With no intention requirement, no combination conflicts.
        if (!projectSettings.isIntentionRequired) {
            return false
        }
        // Private trips need no intention, so setting all to private always passes.
        if (tripType == UsageType.privateType) {
            return false
        }
        if (withIntention &&
            intentionText.isNotEmpty()
        ) {
            return false
        }
        if (tripType == UsageType.workType &&
            withIntention &&
            intentionText.isEmpty()
        ) {
            return true
        }
        // Keeping each trip's own intention while marking all as work fails if any trip has no
        // intention.
        if (tripType == UsageType.workType &&
            !withIntention &&
            workFilter.filterTrips(
                assignments,
                TripFilterMode.withoutIntention
            ).isNotEmpty()
        ) {
            return true
        }
        return tripType == UsageType.unspecified &&
            withIntention &&
            intentionText.isEmpty() &&
            workFilter.filterTrips(
                assignments,
                TripFilterMode.onlyWork
            ).isNotEmpty()
    }

    /**
     * The one shouldUpdateTripAssignment flag is sent for the project, ticket and activity alike,
     * so they are always updated together; a null object sends a null id.
     */
    private fun loadAssignments(
        trips: List<Trip>,
        type: UsageType,
        shouldUpdateType: Boolean,
        description: String,
        shouldUpdateDescription: Boolean,
        markAsWork: Boolean,
        shouldUpdateWork: Boolean,
        assignment: ProjectInfo?,
        ticket: Ticket?,
        activity: Activity2?,
        shouldUpdateTripAssignment: Boolean
    ) {
        // Disposing first means only the newest request can reach publishResult.
        disposable?.dispose()
        disposable = assignmentService
            .submitBulkReport(
                trips,
                type,
                shouldUpdateType,
                description,
                shouldUpdateDescription,
                markAsWork,
                shouldUpdateWork,
                assignment?.id,
                shouldUpdateTripAssignment,
                ticket?.ticketId,
                shouldUpdateTripAssignment,
                activity?.activityId,
                shouldUpdateTripAssignment
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The loading flag is set on subscribe and cleared in doFinally, so it turns off
                // after success, error or disposal.
                loading.setValue(true)
            }
            .doFinally {
                loading.setValue(false)
            }
            .subscribe(
                { response: UpdateTripsResult ->
                    publishResult(
                        response.isSuccessful,
                        response.fenviLioError,
                        type,
                        shouldUpdateType,
                        description,
                        shouldUpdateDescription,
                        assignment,
                        activity,
                        ticket,
                        shouldUpdateTripAssignment,
                        markAsWork,
                        shouldUpdateWork
                    )
                },
                { throwable: Throwable ->
                    postError(throwable)
                }
            )
    }

    /**
     * On success, only the fields whose update flag is set are written into each trip before the
     * list is published. A failed response carrying a partner error publishes it, and a failure
     * without one is reported as an unknown-error ApiException through postError.
     */
    private fun publishResult(
        success: Boolean,
        partnerError: ErrorResponse?,
        type: UsageType,
        shouldUpdateType: Boolean,
        description: String?,
        shouldUpdateDescription: Boolean,
        assignment: ProjectInfo?,
        activity: Activity2?,
        ticket: Ticket?,
        shouldUpdateTripAssignment: Boolean,
        markAsWork: Boolean,
        shouldUpdateWork: Boolean
    ) {
        if (success) {
            for (trip in assignments) {
                if (shouldUpdateType) {
                    trip.tripType = type
                }
                if (shouldUpdateDescription) {
                    trip.intention = description
                }
                if (shouldUpdateTripAssignment) {
                    trip.projectId = assignment?.id
                    trip.projectName = assignment?.name
                    trip.projectDescription = assignment?.description
                    trip.activityId = activity?.activityId
                    trip.activityName = activity?.activityName
                    trip.activityDescription = activity?.description
                    trip.ticketId = ticket?.ticketId
                    trip.ticketName = ticket?.name
                    trip.ticketDescription = ticket?.description
                }
                // markAsWork true sets approved and false sets none, for every trip when the work
                // flag is set.
                if (shouldUpdateWork) {
                    trip.approvedState =
                        if (markAsWork) ApprovalState2.approved else ApprovalState2.none
                }
            }
            assignmentsLiveData.setValue(assignments)
        } else if (partnerError != null) {
            errorLiveData.setValue(partnerError)
        } else {
            postError(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    /**
     * Errors from the request and unknown failures both end up on emptyVisible.
     */
    private fun postError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    /**
     * Returns the first trip's intention only if every trip has the same one; an empty list or any
     * difference gives null, e.g. "A", "A", "B" yields null.
     */
    private fun commonIntention(): String? {
        var commonIntention = assignments.firstOrNull()?.intention
        for (trip in assignments) {
            if (commonIntention != trip.intention) {
                commonIntention = null
                break
            }
        }
        return commonIntention
    }

    // Keeps only the project, activity and ticket that all selected trips share.
    private fun buildTripAssignment(): TripAssignment {
        val firstTrip = assignments.firstOrNull()
        val initialProjectId = firstTrip?.projectId ?: -1
        val initialActivityId = firstTrip?.activityId ?: -1
        val initialTicketId = firstTrip?.ticketId ?: -1
        val sameProject = assignments.all {
            (it.projectId ?: -1) == initialProjectId
        }
        val sameActivity = assignments.all {
            (it.activityId ?: -1) == initialActivityId
        }
        val sameTicket = assignments.all {
            (it.ticketId ?: -1) == initialTicketId
        }
        val aggregatedAssignment = TripAssignment()
        if (sameProject && initialProjectId != -1) {
            aggregatedAssignment.project = ProjectInfo().apply {
                id = initialProjectId
                name = firstTrip?.projectName
                description = firstTrip?.projectDescription
            }
        }
        if (sameActivity && initialActivityId != -1) {
            // The activity is stored in the ticket field and the Ticket in workOrder; submit reads
            // them back from the same fields.
            aggregatedAssignment.ticket = Activity2().apply {
                activityId = initialActivityId
                activityName = firstTrip?.activityName
                description = firstTrip?.activityDescription
            }
        }
        if (sameTicket && initialTicketId != -1) {
            aggregatedAssignment.workOrder = Ticket().apply {
                ticketId = initialTicketId
                name = firstTrip?.ticketName
                description = firstTrip?.ticketDescription
            }
        }
        return aggregatedAssignment
    }

    /**
     * True when any mark-all row or update switch is checked; updateActionsVisibility publishes
     * it.
     */
    private val isSubmitEnabled: Boolean
        get() = markAllWorkItem.checked ||
            markAllPrivateItem.checked ||
            updateWorkItem.checked ||
            updateIntentionItem.checked

    /**
     * A count of exactly 1 uses the singular text; 0 and larger counts use the plural.
     */
    private fun selectedTripsLabel(count: Int): String {
        return if (count == 1) {
            "$count ${normalize("trip_selected")}"
        } else {
            "$count ${normalize("trips_selected")}"
        }
    }
}
