package workorders

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.paging.PagingTabItem
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.ticket.TicketFieldGroup
import app.ticket.api.TicketApi
import app.fleet2.WorkOrderStatus
import app.util.SingleLiveEvent
import workorder.TicketGroupBy
import workorder.WorkOrderActionType
import workorder.WorkOrderInputDataContainer
import workorder.WorkOrderOverviewSettingsContainer
import workorder.WorkOrderSettingsDataContainer
import workorder.WorkOrderTab
import workorder.WorkOrderTicketActionType
import workorder.WorkOrderTicketDetailsDataContainer
import workorder2.WorkOrderViewMode
import java.util.concurrent.TimeUnit

class WorkOrderViewModel : ViewModel(), KoinComponent {

    val workOrderService: TicketApi by inject()

    private var selectedAsset: TicketFieldGroup? = null

    private var ticketsJob: Disposable? = null

    val tabs = MutableLiveData<List<PagingTabItem>>()

    val title = MutableLiveData<String>()

    private var pollJob: Disposable? = null


    private val showFilters = MutableLiveData<Boolean>()
    val filterEnabled: MutableLiveData<Boolean> get() = showFilters

    val refreshing = MutableLiveData<Boolean>()

    private var attachedProject: ProjectSummary? = null

    /**
     * This holds the current filter settings of the work orders overview.
     */
    val filterState = MutableLiveData<WorkOrderOverviewSettingsContainer>()

    /*
    This controls the visibility of the search bar.
     */
    val searchVisible = MutableLiveData<Boolean>()

    /**
     * This stores the search keyword for the work orders search.
     */
    val searchKeyword = MutableLiveData<String>()

    /**
     * This event emits the page index to be selected.
     */
    val pageIndex = SingleLiveEvent<Int>()

    /**
     * This event requests showing the tickets list with the current filter settings.
     */
    val listState = SingleLiveEvent<WorkOrderSettingsDataContainer>()

    /*
    This event indicates a request from the work order item editor to be shown.
     */
    val editorEvent = SingleLiveEvent<WorkOrderTicketDetailsDataContainer>()

    /**
     * This event can be triggered to reload the work orders list.
     */
    val reloadEvent = SingleLiveEvent<Void>()

    /*
    This indicates the creation of the work order ticket.
     */
    val createEvent = SingleLiveEvent<Void>()

    /**
     * This indicates a need for refreshing the list data with a different filter
     * selection.
     */
    val refreshListEvent = SingleLiveEvent<Void>()

    /**
     * This contains the assigned ticket count.
     */
    val assignedCount = SingleLiveEvent<Int?>()

    /**
     * This contains the ticket that was selected from the work orders list for editing.
     */
    val selectedTicket = SingleLiveEvent<Ticket>()

    /**
     * This stores tickets loading errors.
     */
    val errorEvent = SingleLiveEvent<Throwable>()

    /**
     * Delay before refreshTabs posts the page index and before startPolling resets the filter,
     * e.g. 500 ms.
     */
    private var pollIntervalMs = 500

    /**
     * Keywords shorter than this, e.g. a single letter, leave the stored keyword unchanged rather
     * than clearing it.
     */
    private var minSearchLength: Int = 2

    private fun setPageIndex(index: Int) {
        pageIndex.value = index
    }

    /** Holds the tabs for the overview. */
    private fun buildTabs(): List<PagingTabItem> =
        listOf(
            PagingTabItem(
                title = "work_order_inbox_tab".normalize(),
                anObject = WorkOrderInputDataContainer(
                    statusType = resolveDefaultFilter(),
                    isRequiredLoadTicketsOnAppear = true,
                    shouldShowActionButton = true,
                    actionButtonType = WorkOrderTicketActionType.accept,
                ),
            ),
            PagingTabItem(
                title = "work_order_my_work_tab".normalize(),
                anObject = WorkOrderInputDataContainer(
                    statusType = WorkOrderStatus.assigned,
                    isRequiredLoadTicketsOnAppear = false,
                    shouldShowActionButton = false,
                    actionButtonType = WorkOrderTicketActionType.complete,
                ),
            ),
            PagingTabItem(
                title = "work_order_completed_tab".normalize(),
                anObject = WorkOrderInputDataContainer(
                    statusType = WorkOrderStatus.completed,
                    isRequiredLoadTicketsOnAppear = false,
                    shouldShowActionButton = true,
                    actionButtonType = WorkOrderTicketActionType.attest,
                ),
            ),
        )

    /**
     * This determines the initial inbox filter that is shown as selected based on the
     * current filter state.
     */
    private fun resolveDefaultFilter(): WorkOrderStatus {
        // Any status other than newAssignedToUser, including null, makes the inbox tab use
        // newStatus.
        val selectedStatus = filterState.value?.ticketStatus

        return if (selectedStatus == WorkOrderStatus.newAssignedToUser) {
            WorkOrderStatus.newAssignedToUser
        } else {
            WorkOrderStatus.newStatus
        }
    }

    /** Loads the ticket with the given id and opens it in the editor. */
    private fun loadTickets(ticketId: Int) {
        // Cancels any in-flight request.
        ticketsJob?.dispose()
        // doFinally clears refreshing after success, error or disposal alike.
        ticketsJob = workOrderService.getTicket(ticketId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { refreshing.value = true }
            .doFinally { refreshing.value = false }
            .subscribe({
                // The editor opens in edit mode with no asset or project, carrying only the id and
                // the current filter status.
                openTicketEditor(it)
            }, {
                errorEvent.value = it
            })
    }

    /** Opens the editor for the chosen ticket. */
    private fun openTicketEditor(ticket: Ticket) {
        editorEvent.value = WorkOrderTicketDetailsDataContainer(
            ticketTemplate = null,
            ticketId = ticket.ticketId,
            ticketProject = null,
            status = filterState.value?.ticketStatus,
            actionType = WorkOrderActionType.edit,
        )
    }

    /**
     * This method opens the ticket details for adding a new ticket for the selected
     * asset to the given project.
     * */
    fun attachItem(project: ProjectSummary?) {

        // The asset is whatever selectAsset last stored and may be null if it was never called.
        attachedProject = project
        editorEvent.value = WorkOrderTicketDetailsDataContainer(
            ticketTemplate = selectedAsset,
            ticketId = null,
            ticketProject = project,
            status = filterState.value?.ticketStatus,
            actionType = WorkOrderActionType.add,
        )

    }

    /** Stores the selected asset item and requests the ticket creation. */
    fun selectAsset(asset: TicketFieldGroup?) {
        // The asset is stored before the event so that a following attachItem call uses it.
        selectedAsset = asset
        createEvent.call()
    }

    /**
     * Sets the filter selection.
     */
    fun setSelection(selection: WorkOrderSettingsDataContainer?) {
        // A null selection produces a filter with every field null.
        filterState.value = WorkOrderOverviewSettingsContainer(
            selection?.ticketStatus,
            selection?.ticketProject,
            selection?.groupingType,
        )
    }

    fun onListRefreshed() {
        refreshListEvent.call()
    }

    /*
    Determines whether the filter view is visible.
     */
    fun setTabVisibility(position: Int) {
        // Positions matching no tab leave filterEnabled as it was.
        if(position == WorkOrderTab.inbox.value) filterEnabled.value = true
        if(position == WorkOrderTab.mywork.value) filterEnabled.value = true
        if (position == WorkOrderTab.completed.value) filterEnabled.value = false
    }

    fun setStatus(status: WorkOrderStatus?) {
        // Only the status changes; project and grouping are copied from the current filter.
        filterState.value = WorkOrderOverviewSettingsContainer(
            status,
            filterState.value?.ticketProject,
            filterState.value?.groupingType,
        )
    }

    fun updateFilter(project: ProjectSummary?, state: WorkOrderStatus?) {
        // A null state falls back to newStatus and an unset grouping to day. The project is always
        // replaced, even by null.
        filterState.value = WorkOrderOverviewSettingsContainer(
            ticketStatus = state ?: WorkOrderStatus.newStatus,
            ticketProject = project,
            groupingType = filterState.value?.groupingType ?: TicketGroupBy.day,

            )
    }

    fun refreshTabs() {
        // The tabs are rebuilt on every call so the inbox status follows the current filter.
        val items = buildTabs()
        tabs.value = items
        title.value = "work_order".normalize()
        val selectedStatus = filterState.value?.ticketStatus
        // Null status selects no page. Both new statuses map to the inbox tab, and other statuses
        // match on statusType, e.g. assigned gives 1 and completed gives 2. A status with no
        // matching tab yields -1 from indexOfFirst, and that value is still posted.
        val selectedIndex = when {
            selectedStatus == null -> null
            selectedStatus == WorkOrderStatus.newStatus || selectedStatus == WorkOrderStatus.newAssignedToUser -> {
                items.indexOfFirst { (it.anObject as? WorkOrderInputDataContainer)?.statusType == WorkOrderStatus.newStatus || (it.anObject as? WorkOrderInputDataContainer)?.statusType == WorkOrderStatus.newAssignedToUser }
            }
            else -> items.indexOfFirst { (it.anObject as? WorkOrderInputDataContainer)?.statusType == selectedStatus }
        }
        // The index is posted on the main thread after pollIntervalMs.
        selectedIndex?.let { index ->
            pollJob?.dispose()
            pollJob = Single
                .timer(pollIntervalMs.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { setPageIndex(index) }
        }
    }

    fun reload() {
        reloadEvent.call()
    }

    fun showSearch() {
        searchVisible.value = true
    }

    fun clearSearch() {
        // Clearing hides the bar as well as emptying the keyword.
        searchKeyword.value = ""
        searchVisible.value = false
    }

    fun showTicketsList() {

        listState.value = WorkOrderSettingsDataContainer(
            workOrderSettingsType = WorkOrderViewMode.ticketsList,
            ticketStatus = filterState.value?.ticketStatus,
            ticketProject = filterState.value?.ticketProject,
            groupingType = filterState.value?.groupingType,
        )

    }

    /**
     * This method loads the ticket with the given id.
     */
    fun loadPage(id: Int) {

        loadTickets(id)

    }

    fun onAssignedCount(count: Int?) {

        refreshListEvent.call()
        // refreshListEvent fires on every call. The count is published only while the filter
        // status is assigned.
        if (filterState.value?.ticketStatus == WorkOrderStatus.assigned) assignedCount.value = count

    }

    fun selectTicket(ticket: Ticket?) {
        selectedTicket.value = ticket
    }

    fun search(searchKeyword: String) {

        // Keywords of at least minSearchLength characters are stored, e.g. 2 or more.
        if (searchKeyword.length >= minSearchLength) {
            this.searchKeyword.value = searchKeyword
        }

    }

    /**
     * This method opens the editor for the given ticket.
     */
    fun editTicket(ticket: Ticket) {

        editorEvent.value = WorkOrderTicketDetailsDataContainer(
            ticketTemplate = null,
            ticketId = ticket.ticketId,
            ticketProject = null,
            status = filterState.value?.ticketStatus,
            actionType = WorkOrderActionType.edit,
        )

    }

    /**
     * Resets the page index and, after a short delay, the filter to the inbox defaults.
     */
    fun startPolling() {
        // Page 0 is selected at once. After pollIntervalMs the filter is reset to newStatus with
        // no project and day grouping, then a list refresh is requested.
        setPageIndex(0)

        pollJob?.dispose()
        pollJob = Single
            .timer(pollIntervalMs.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                filterState.value = (WorkOrderOverviewSettingsContainer(
                    ticketStatus = WorkOrderStatus.newStatus,
                    ticketProject = null,
                    groupingType = TicketGroupBy.day,

                    ))
                refreshListEvent.call()
            }
    }

    override fun onCleared() {
        super.onCleared()

        // Both pending jobs are disposed so no callback writes to LiveData after the ViewModel is
        // cleared.
        ticketsJob?.dispose()
        pollJob?.dispose()
    }
}
