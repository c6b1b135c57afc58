/*
 * Holds the state behind a paged, grouped list of work-order tickets and the actions taken on it.
 * Public entry points set the status and grouping, then trigger fetchTickets, which asks TicketApi
 * for one page on the IO scheduler and handles the result on the main thread. Loaded pages build
 * up in tickets, are regrouped into groups by the grouper for groupMode, and are published through
 * listState. Bulk assign and remove act on the flagged tickets found in groups and then merge the
 * result back into the list. The private fields page, loading and hasMorePages are shared by every
 * load path, and each running request is disposed before it is replaced and again in onCleared.
 */
package app.ticketlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.fleet2.SortField
import app.fleet2.WorkOrderStatus
import app.machines3.OptionListState
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.ticket.api.TicketApi
import app.tickets.TicketListLoader
import app.util.SingleLiveEvent
import app.workorder.grouping.ByCustomerGrouper
import app.workorder.grouping.ByDateGrouper
import app.workorder.grouping.ByPriorityGrouper
import app.workorder.grouping.ByWeekGrouper
import app.workorder.grouping.TicketsSummarizer
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import workorder.TicketGroupBy
import workorder.TicketsContainer
import workorder.TicketsSummary
import workorder.WorkOrderInput
import workorder.WorkOrderOverviewSettingsContainer
import workorder.WorkOrderTicketActionType

class TicketListViewModel : ViewModel(), KoinComponent {

    companion object {
        /**
         * Page size sent to the API; a page shorter than this marks the end of the list.
         */
        private const val PAGE_SIZE = 30
        private const val SEARCH_DEBOUNCE_MS = 700L
    }

    val ticketRepository: TicketApi by inject()
    val ticketAssigner: TicketListLoader by inject()
    val dayGrouper: ByDateGrouper by inject()
    val weekGrouper: ByWeekGrouper by inject()
    val priorityGrouper: ByPriorityGrouper by inject()
    val customerGrouper: ByCustomerGrouper by inject()
    val summaryCalculator: TicketsSummarizer by inject()

    val refreshing = MutableLiveData<Boolean>()
    val busy = MutableLiveData<Boolean>()
    val canEdit = MutableLiveData<Boolean>()

    val approvalActions = MutableLiveData<WorkOrderTicketActionType>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val reloadEvent = SingleLiveEvent<Void>()
    val exhaustedEvent = SingleLiveEvent<Void>()
    val acceptEvent = SingleLiveEvent<Void>()
    val attestEvent = SingleLiveEvent<Void>()
    val openTicketEvent = SingleLiveEvent<Ticket>()

    // LiveData
    val listState = MutableLiveData<TicketsContainer>()
    val summaryState = MutableLiveData<TicketsSummary>()
    val statusState = MutableLiveData<WorkOrderStatus>()

    private var selectedProject: ProjectSummary? = null
    private var authorized: Boolean = true
    private var searchKeyword: String = ""
    private var loading: Boolean = false
    private var hasMorePages: Boolean = true
    private var page: Int = 0
    private var groupMode: TicketGroupBy = TicketGroupBy.day
    private var hideCompleted: Boolean = false
    private var tickets: List<Ticket> = listOf()
    private var groups: List<OptionListState> = arrayListOf()

    private var loadDisposable: Disposable? = null
    private var searchDisposable: Disposable? = null
    private var assignDisposable: Disposable? = null
    private var removeDisposable: Disposable? = null

    /**
     * Falls back to newStatus while statusState has no value yet, so sorting, requests and
     * summaries always have a status to use.
     */
    private val currentStatus: WorkOrderStatus
        get() = statusState.value ?: WorkOrderStatus.newStatus

    fun applyWorkOrderInput(workOrderInputDataContainer: WorkOrderInput) {
        statusState.value = workOrderInputDataContainer.statusType
        // The authorized flag is taken from isRequiredLoadTicketsOnAppear.
        authorized = workOrderInputDataContainer.isRequiredLoadTicketsOnAppear
        canEdit.value = workOrderInputDataContainer.shouldShowActionButton
        approvalActions.value = workOrderInputDataContainer.actionButtonType
    }

    fun applyWorkOrderSettings(settings: WorkOrderOverviewSettingsContainer?, changedStatus: Boolean) {
        // With changedStatus true, a completed status asked for with priority grouping is switched
        // to day grouping, because completed tickets sort by completion date.
        if (changedStatus) {
            statusState.value = settings?.ticketStatus ?: WorkOrderStatus.newStatus
            groupMode = if (settings?.ticketStatus == WorkOrderStatus.completed
                    && settings.groupingType == TicketGroupBy.priority
            ) {
                TicketGroupBy.day
            } else {
                settings?.groupingType ?: TicketGroupBy.day
            }
        }
        // This runs whatever changedStatus is: for any status other than completed, groupMode
        // follows the settings, or day if they are null. For example, changedStatus false with
        // status completed leaves groupMode as it was.
        if (settings?.ticketStatus != WorkOrderStatus.completed) groupMode = settings?.groupingType ?: TicketGroupBy.day
        selectedProject = settings?.ticketProject
    }


    private fun fetchTickets(showRefreshing: Boolean, reset: Boolean) {
        // A reset starts again from page 0 and allows more pages. Otherwise the next page is
        // fetched with the current page number.
        if (reset) {
            page = 0
            hasMorePages = true
            if (showRefreshing) refreshing.value = true
        } else reloadEvent.clearValue()
        loading = true
        // Disposing the earlier request keeps a late response from an old page, query or status
        // from overwriting this one.
        loadDisposable?.dispose()
        loadDisposable = ticketRepository.listTickets(
            selectedProject?.projectId,
            page,
            PAGE_SIZE,
            resolveSort(),
            hideCompleted,
            searchKeyword,
            currentStatus
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onListLoaded(it) }, { onListFailed(it) })
    }

    private fun onListLoaded(list: List<Ticket>) {
        refreshing.value = false
        // Page 0 replaces the list and later pages are appended. For example, a first page of 30
        // gives page 1 with more pages allowed, and a next page of 12 is appended, gives page 2,
        // and ends paging because 12 is less than 30.
        tickets = if (page == 0) list else tickets + list
        page++
        loading = false
        if (list.isEmpty() || list.size < PAGE_SIZE) {
            exhaustedEvent.clearValue()
            hasMorePages = false
        }
        regroupTickets()
        listState.value = TicketsContainer(groups, currentStatus)
    }

    private fun onListFailed(e: Throwable) {
        refreshing.value = false
        // A failed load turns off refreshing and loading but leaves page and hasMorePages as they
        // were, so a later loadMoreIfNeeded asks for the same page again.
        exhaustedEvent.clearValue()
        loading = false
        postError(e)
    }

    /**
     * Completed tickets sort by completed date unless grouped by customer. For example, week with
     * completed gives completedDate and priority with newStatus gives priority.
     */
    private fun resolveSort(): SortField = when (groupMode) {
        TicketGroupBy.day, TicketGroupBy.week ->
            if (currentStatus == WorkOrderStatus.completed) SortField.completedDate else SortField.dueDate

        TicketGroupBy.priority ->
            if (currentStatus == WorkOrderStatus.completed) SortField.completedDate else SortField.priority

        TicketGroupBy.customer -> SortField.project
    }

    private fun regroupTickets() {
        groups = groupTickets(tickets, groupMode, resolveSort())
    }

    private fun onAssignResult(rows: Int, assigned: List<Ticket>) {
        busy.value = false
        // A result of zero or fewer rows counts as failure and is reported as an unknown API
        // error. Otherwise the assigned tickets are merged.
        if (rows > 0) {
            mergeTickets(assigned, hideTicketsSummary = true)
        } else {
            postError(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun onAssignFailed(error: Throwable) {
        busy.value = false
        postError(error)
    }

    private fun onRemoveResult(rows: Int, removed: List<Ticket>) {
        busy.value = false
        // Uses the same rule as the assign result: a count of zero or fewer is reported as an
        // unknown error.
        if (rows > 0) {
            mergeTickets(removed, hideTicketsSummary = true)
        } else {
            postError(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun onRemoveFailed(error: Throwable) {
        busy.value = false
        postError(error)
    }

    private fun scheduleSearch() {
        // Each keystroke cancels the pending timer, so a reload only runs once typing has paused
        // for 700 ms.
        searchDisposable?.dispose()
        searchDisposable = Single.timer(SEARCH_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { fetchTickets(showRefreshing = true, reset = true) }
    }

    private fun emitAccept() {
        acceptEvent.clearValue()
    }

    private fun postOpenTicket(ticket: Ticket) {
        openTicketEvent.value = ticket
    }

    private fun postError(error: Throwable) {
        errorEvent.value = error
    }

    private fun bulkAssign() {
        busy.value = true
        val flagged = collectSelected()
        ticketAssigner.loadTickets(flagged) { assigned, redirect, failure ->
            busy.value = false
            // The order sets the priority: a failure wins over a redirect, and a redirect wins
            // over an assigned list. If all three are null, only busy is reset.
            when {
                failure != null -> postError(failure)
                redirect != null -> postOpenTicket(redirect)
                assigned != null -> assignListed(assigned)
            }
        }
    }

    private fun collectSelected(): List<Ticket> {
        val flagged = mutableListOf<Ticket>()
        // Reads the flags from the grouped list, not from tickets, so only tickets in the current
        // groups can be picked.
        for (state in groups) {
            for (ticket in state.options) {
                if (ticket.flagged) flagged.add(ticket)
            }
        }
        return flagged
    }

    private fun assignListed(assigned: List<Ticket>) {
        assignTickets(assigned)
    }

    private fun assignTickets(tickets: List<Ticket>) {
        assignDisposable?.dispose()
        busy.value = true
        // Sets every given ticket to the assigned status. The original list is captured so the
        // result handler can merge those same tickets.
        assignDisposable = ticketRepository.updateTicketStatuses(toTicketIds(tickets), WorkOrderStatus.assigned)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rows -> onAssignResult(rows, tickets) }, { onAssignFailed(it) })
    }

    private fun removeTickets(tickets: List<Ticket>) {
        removeDisposable?.dispose()
        // The count returned by countOpenTickets is passed on as the rows value that
        // onRemoveResult checks.
        removeDisposable = ticketRepository.countOpenTickets(toTicketIds(tickets))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rows -> onRemoveResult(rows, tickets) }, { onRemoveFailed(it) })
    }

    private fun groupTickets(
        tickets: List<Ticket>,
        mode: TicketGroupBy,
        sortField: SortField
    ): List<OptionListState> = when (mode) {
        // Day and week grouping get true only when the sort field is completedDate, which ties the
        // grouping to the sort chosen in resolveSort.
        TicketGroupBy.day -> dayGrouper.groupByDate(tickets, sortField == SortField.completedDate)
        TicketGroupBy.week -> weekGrouper.groupByWeek(tickets, sortField == SortField.completedDate)
        TicketGroupBy.priority -> priorityGrouper.groupByPriority(tickets)
        TicketGroupBy.customer -> customerGrouper.groupByCustomer(tickets)
    }

    private fun mergeTickets(updated: List<Ticket>, hideTicketsSummary: Boolean) {
        tickets = tickets.toMutableList().apply {
            // Drops every loaded ticket whose ticketId appears in updated and does not add the
            // updated ones back. The list is then regrouped and republished.
            removeAll { existing -> updated.any { it.ticketId == existing.ticketId } }
        }
        regroupTickets()
        listState.value = TicketsContainer(groups, currentStatus, hideTicketsSummary)
    }

    private fun toTicketIds(tickets: List<Ticket>) = tickets.map { it.ticketId }

    fun loadMoreIfNeeded() {
        // Does nothing while a load is running or after a short page, so repeated scroll callbacks
        // do not start duplicate or past-the-end requests.
        if (!loading && hasMorePages) fetchTickets(showRefreshing = false, reset = false)
    }

    fun reloadTickets() {
        fetchTickets(showRefreshing = false, reset = true)
    }

    fun refreshTickets() {
        fetchTickets(showRefreshing = true, reset = true)
    }

    fun onSearchChanged(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        // An empty keyword reloads at once. Any other keyword waits for the debounce timer.
        if (searchKeyword == "") fetchTickets(showRefreshing = true, reset = true) else scheduleSearch()
    }

    fun onRetry() {
        fetchTickets(showRefreshing = true, reset = true)
    }

    fun onAssignClicked() {
        bulkAssign()
    }

    fun onApprovalAction() {
        // Only accept and attest send an event. A null or any other action type does nothing.
        when (approvalActions.value) {
            WorkOrderTicketActionType.accept -> emitAccept()
            WorkOrderTicketActionType.attest -> attestEvent.clearValue()
            else -> Unit
        }
    }

    fun onRemoveClicked() {
        // busy is set here and cleared by onRemoveResult or onRemoveFailed.
        busy.value = true
        removeTickets(collectSelected())
    }

    fun onTicketUpdated(ticket: Ticket) {
        mergeTickets(listOf(ticket), hideTicketsSummary = false)
    }

    fun updateSummary() {
        val ticketsSummary = summaryCalculator.summarize(groups)
        var tripTime: Int? = null
        var travelTime: Int? = null
        var mileage: Double? = null
        // Trip time, travel time and mileage are published only for assigned or completed tickets.
        // Other statuses get the count with those three values left null.
        if (currentStatus == WorkOrderStatus.assigned || currentStatus == WorkOrderStatus.completed) {
            tripTime = ticketsSummary.tripTime
            travelTime = ticketsSummary.spentTime
            mileage = ticketsSummary.distance
        }
        summaryState.value = TicketsSummary(ticketsSummary.ticketsCount, tripTime, travelTime, mileage)
    }

    override fun onCleared() {
        super.onCleared()
        // All four request handles are disposed so no callback writes to LiveData after the
        // ViewModel is cleared.
        loadDisposable?.dispose()
        searchDisposable?.dispose()
        assignDisposable?.dispose()
        removeDisposable?.dispose()
    }
}
