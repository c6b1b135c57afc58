/*
 * Shows a paged list of work-order tickets with a summary overlay, a context action button and
 * swipe-to-refresh. The fragment-scoped TicketListViewModel publishes list, summary, action, busy
 * and refreshing states plus one-shot events, and this fragment only renders them or forwards user
 * input back. The activity-scoped WorkOrderViewModel, shared with the hosting activity, feeds in
 * search keywords, overview settings, reload requests and the selected ticket. Launch input comes
 * in through the arguments bundle, is applied once in onViewCreated and then cleared. The
 * visibleToUser flag, kept by updateVisibility, decides whether list updates are drawn.
 */
package com.tortevio.unified.mvvm.workordermodule.workorderticketslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialogs2.WorkOrderDialogs
import app.errorhandling.ErrorHandler
import app.fleet2.WorkOrderStatus
import app.format.DistanceFormatter
import app.format.TimeFormats
import app.i18n.normalize
import app.machines3.OptionListState
import app.ticket.Ticket
import app.ticketlist.TicketListViewModel
import app.ticketlist.WorkOrderListener
import app.ticketlist.WorkOrderTicketsAdapter
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import workorder.TicketsContainer
import workorder.TicketsSummary
import workorder.WorkOrderInput
import workorder.WorkOrderNavigation
import workorder.WorkOrderOverviewSettingsContainer
import workorder.WorkOrderTicketActionType
import workorders.WorkOrderViewModel

/**
 * Implements WorkOrderListener so the adapter can report paging, item changes and ticket clicks
 * back here.
 */
class WorkOrderTicketsListFragment : BaseFragment(), WorkOrderListener {
    val errorHandler: ErrorHandler by inject()
    val dialogManager: WorkOrderDialogs by inject()
    /**
     * Scoped to this fragment, so each instance gets its own list state.
     */
    val workOrderTicketsViewModel: TicketListViewModel by viewModel()
    /**
     * Scoped to the activity, so its state is shared with whatever else in that activity uses
     * WorkOrderViewModel.
     */
    val ticketDetailViewModel: WorkOrderViewModel by activityViewModel()
    /**
     * Assigned only in setupRecyclerView, and only when the activity is non-null. The list, reload
     * and exhausted handlers read it without a check.
     */
    lateinit var workOrderTicketsListAdapter: WorkOrderTicketsAdapter
    /**
     * The last status from statusState, held here until the page becomes visible and it is pushed
     * to the activity view model.
     */
    private var selectedFilter: WorkOrderStatus? = null
    /**
     * Starts false and is only changed by updateVisibility. While false, list emissions are not
     * drawn, and false is also passed along with overview settings.
     */
    private var visibleToUser = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.work_order_tickets_list_fragment, container, false)
    }
    /**
     * Resuming re-evaluates the visibility hint, so a page that is already visible refreshes its
     * state.
     */
    override fun onResume() {
        super.onResume()
        updateVisibility()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created before the observers are registered, because several handlers
        // call into it.
        setupRecyclerView()
        setupClickListeners()
        observeViewModels()
        // Input placed by setWorkOrderInputData is read back from the arguments bundle; if there
        // is none, nothing is applied.
        val input = WorkOrderNavigation.Launcher.getInputDataArgument(arguments)
        if (input != null) {
            workOrderTicketsViewModel.applyWorkOrderInput(input)
        }
        // Clear the stored input after it has been applied
        arguments?.let {
            // Storing null means a later onViewCreated on the same fragment instance finds no
            // input and does not apply the same launch data twice.
            WorkOrderNavigation.Launcher.putInputDataArgument(it, null)
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint is acted on only when the view is visible and resumed. Otherwise onResume
        // performs the same update later.
        if (isVisible && isResumed) {
            updateVisibility()
        }
    }
    /**
     * Replaces the whole arguments bundle with a new one that holds only this input. It takes
     * effect only when onViewCreated runs afterwards.
     */
    fun setWorkOrderInputData(workOrderInputDataContainer: WorkOrderInput) {
        val bundle = Bundle()
        arguments = WorkOrderNavigation.Launcher.putInputDataArgument(bundle, workOrderInputDataContainer)
    }
    private fun setupRecyclerView() {
        // Without an activity, no adapter or layout manager is set and the lateinit adapter stays
        // unassigned.
        activity?.let {
            workOrderTicketsListAdapter = WorkOrderTicketsAdapter(it, this)
            requireView().findViewById<InterceptScrollingRecyclerView>(R.id.work_order_tickets_recycler_view).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<InterceptScrollingRecyclerView>(R.id.work_order_tickets_recycler_view).adapter = workOrderTicketsListAdapter
        }
    }
    private fun setupClickListeners() {
        // The button carries no action of its own. The view model decides what the approval action
        // means and may answer with acceptEvent or attestEvent.
        requireView().findViewById<Button>(R.id.work_order_action_button).setOnClickListener { onActionButtonClicked(it) }
        requireView().findViewById<SwipeRefreshLayout>(R.id.work_order_swipe_refresh).setColorSchemeResources(R.color.StandardGoldColor)
        requireView().findViewById<SwipeRefreshLayout>(R.id.work_order_swipe_refresh).setOnRefreshListener { onSwipeRefresh() }
    }
    private fun onActionButtonClicked(view: View) {
        workOrderTicketsViewModel.onApprovalAction()
    }
    private fun onSwipeRefresh() {
        workOrderTicketsViewModel.reloadTickets()
    }
    /**
     * The first group renders the list view model's own state. The second forwards shared
     * activity-level state into the list view model.
     */
    private fun observeViewModels() {
        workOrderTicketsViewModel.statusState.observe(viewLifecycleOwner) { setSelectedFilter(it) }
        workOrderTicketsViewModel.listState.observe(viewLifecycleOwner) { onTicketListChanged(it) }
        workOrderTicketsViewModel.summaryState.observe(viewLifecycleOwner) { updateSummary(it) }
        workOrderTicketsViewModel.canEdit.observe(viewLifecycleOwner) { onFilterVisibilityChanged(it) }
        workOrderTicketsViewModel.refreshing.observe(viewLifecycleOwner) { onRefreshStateChanged(it) }
        workOrderTicketsViewModel.approvalActions.observe(viewLifecycleOwner) { onActionChanged(it) }
        workOrderTicketsViewModel.busy.observe(viewLifecycleOwner) { onProgressChanged(it) }
        workOrderTicketsViewModel.reloadEvent.observe(viewLifecycleOwner) { onRetryRequested(it) }
        workOrderTicketsViewModel.exhaustedEvent.observe(viewLifecycleOwner) { onAdapterResetRequested(it) }
        workOrderTicketsViewModel.acceptEvent.observe(viewLifecycleOwner) { showFirstDialog(it) }
        workOrderTicketsViewModel.attestEvent.observe(viewLifecycleOwner) { showSecondDialog(it) }
        workOrderTicketsViewModel.openTicketEvent.observe(viewLifecycleOwner) { showTicketDialog(it) }
        workOrderTicketsViewModel.errorEvent.observe(viewLifecycleOwner) { showError(it) }

        ticketDetailViewModel.refreshListEvent.observe(viewLifecycleOwner) { onSearchReloadRequested(it) }
        ticketDetailViewModel.filterState.observe(viewLifecycleOwner) { onSortChanged(it) }
        ticketDetailViewModel.searchKeyword.observe(viewLifecycleOwner) { onSearchKeywordChanged(it) }
        ticketDetailViewModel.refreshing.observe(viewLifecycleOwner) { onLoadingChanged(it) }
        ticketDetailViewModel.selectedTicket.observe(viewLifecycleOwner) { onTicketSelectionChanged(it) }
    }

    private fun setSelectedFilter(status: WorkOrderStatus?) {
        selectedFilter = status
    }

    private fun onAdapterResetRequested(event: Void?) {
        workOrderTicketsListAdapter.hideLoading()
    }

    /**
     * Triggered by acceptEvent. Yes assigns through onAssignClicked, and No does nothing.
     */
    private fun showFirstDialog(event: Void?) {
        dialogManager.showAcceptConfirmation(
            requireContext(),
            onYes = { workOrderTicketsViewModel.onAssignClicked() },
            onNo = {}
        )
    }

    /**
     * Triggered by attestEvent. Yes calls onRemoveClicked, and No does nothing.
     */
    private fun showSecondDialog(event: Void?) {
        dialogManager.showChangeHoursConfirmation(
            requireContext(),
            onYes = { workOrderTicketsViewModel.onRemoveClicked() },
            onNo = {}
        )
    }

    /**
     * A ticket with a null summary is shown with empty text. Pressing OK pushes the ticket back
     * through onTicketUpdated.
     */
    private fun showTicketDialog(ticket: Ticket) {
        dialogManager.showAssignedToOtherUser(
            requireContext(),
            ticket.summary ?: "",
            onOk = { workOrderTicketsViewModel.onTicketUpdated(ticket) }
        )
    }

    private fun showError(throwable: Throwable) {
        // If the fragment is detached from its activity, the error is dropped without being shown.
        activity?.let { errorHandler.handleError(it, throwable, null) }
    }

    private fun onSearchReloadRequested(event: Void?) {
        workOrderTicketsViewModel.refreshTickets()
    }

    private fun onSortChanged(settings: WorkOrderOverviewSettingsContainer) {
        // The current visibility flag goes along with the settings, so the view model can tell a
        // hidden page from a shown one.
        workOrderTicketsViewModel.applyWorkOrderSettings(settings, visibleToUser)
    }

    private fun onSearchKeywordChanged(keyword: String) {
        workOrderTicketsViewModel.onSearchChanged(keyword)
    }

    /**
     * The activity's refreshing state and the list's own refreshing state drive the same two view
     * states, so whichever emits last decides the screen. Null counts as not loading.
     */
    private fun onLoadingChanged(loading: Boolean?) {
        if (loading == true) showLoadingState() else showListState()
    }

    private fun onTicketSelectionChanged(ticket: Ticket?) {
        ticket?.let { workOrderTicketsViewModel.onTicketUpdated(it) }
    }

    private fun onTicketListChanged(container: TicketsContainer?) {
        // Updates that arrive while the page is hidden are skipped and are not replayed here. Only
        // the next listState emission after the page becomes visible is drawn.
        if (container != null && visibleToUser) {
            workOrderTicketsListAdapter.setContainers(container.ticketsContainersList)
            workOrderTicketsListAdapter.statusFilter = container.statusType
            // The full rebind follows the replacement of both the containers and statusFilter, so
            // rows are redrawn with the new filter.
            workOrderTicketsListAdapter.notifyDataSetChanged()
            updateEmptyState(container.ticketsContainersList, container.shouldHideTicketsSummaryContainer)
        }
    }

    /**
     * Example: a count of 3, a null tripTime and a distance of 12 show the count "3", hide the
     * trip-time row and show the formatted distance. A count of 0 or less hides the overlay, and a
     * null summary leaves the overlay unchanged.
     */
    private fun updateSummary(summary: TicketsSummary?) {
        summary?.let {
            if (it.ticketsCount > 0) {
                showOverlay()
                requireView().findViewById<TextView>(R.id.tickets_count_value).text = it.ticketsCount.toString()
                it.tripTime?.let { timeSpan ->
                    requireView().findViewById<LinearLayout>(R.id.trip_time_container).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.trip_time_value).text = TimeFormats.formatDuration(timeSpan)
                } ?: run {
                    requireView().findViewById<LinearLayout>(R.id.trip_time_container).visibility = View.GONE
                }
                it.spentTime?.let { timeSpan ->
                    requireView().findViewById<LinearLayout>(R.id.spent_time_container).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.spent_time_value).text = TimeFormats.formatDuration(timeSpan)
                } ?: run {
                    requireView().findViewById<LinearLayout>(R.id.spent_time_container).visibility = View.GONE
                }
                it.distance?.let { distance ->
                    requireView().findViewById<LinearLayout>(R.id.distance_container).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.distance_value).text = DistanceFormatter.formatKilometers(distance)
                } ?: run {
                    requireView().findViewById<LinearLayout>(R.id.distance_container).visibility = View.GONE
                }
            } else {
                hideOverlay()
            }
        }
    }
    private fun onFilterVisibilityChanged(visible: Boolean?) {
        // Driven by canEdit. Null or false hides the action bar.
        if (visible == true) {
            requireView().findViewById<LinearLayout>(R.id.action_bar_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.action_bar_container).visibility = View.GONE
        }
    }
    private fun onRefreshStateChanged(refreshing: Boolean?) {
        if (refreshing == true) showLoadingState() else showListState()
    }

    private fun showLoadingState() {
        // INVISIBLE keeps the list's layout space while the spinner shows. The summary overlay is
        // hidden too.
        requireView().findViewById<InterceptScrollingRecyclerView>(R.id.work_order_tickets_recycler_view).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.empty_state_label).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        hideOverlay()
    }

    /**
     * This restores only the list and stops the swipe spinner. The empty label and the overlay are
     * restored by updateEmptyState and updateSummary.
     */
    private fun showListState() {
        requireView().findViewById<InterceptScrollingRecyclerView>(R.id.work_order_tickets_recycler_view).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.work_order_swipe_refresh).isRefreshing = false
    }
    private fun onActionChanged(action: WorkOrderTicketActionType?) {
        // A null action leaves the button label as it was.
        if (action != null) {
            updateActionButton(action)
        }
    }
    private fun onProgressChanged(busy: Boolean?) {
        // Busy dims the action button to the gold color and shows its small spinner. Null or false
        // restores white text.
        if (busy == true) showButtonLoadingState() else hideLoadingState()
    }
    private fun onRetryRequested(event: Void?) {
        workOrderTicketsListAdapter.showLoading()
    }
    private fun hideOverlay() {
        requireView().findViewById<RelativeLayout>(R.id.overlay_container).visibility = View.GONE
    }

    private fun showOverlay() {
        requireView().findViewById<RelativeLayout>(R.id.overlay_container).visibility = View.VISIBLE
    }

    private fun showButtonLoadingState() {
        requireView().findViewById<Button>(R.id.work_order_action_button).setTextColor(ContextCompat.getColor(requireContext(), R.color.StandardGoldColor))
        requireView().findViewById<ProgressBar>(R.id.action_progress_bar).visibility = View.VISIBLE
    }

    private fun hideLoadingState() {
        requireView().findViewById<Button>(R.id.work_order_action_button).setTextColor(ContextCompat.getColor(requireContext(), R.color.White))
        requireView().findViewById<ProgressBar>(R.id.action_progress_bar).visibility = View.GONE
    }

    private fun updateEmptyState(containers: List<OptionListState>, shouldHideOverlay: Boolean) {
        // This flag can only hide the overlay; showing it is left to updateSummary.
        if (shouldHideOverlay) {
            requireView().findViewById<RelativeLayout>(R.id.overlay_container).visibility = View.GONE
        }
        if (containers.isEmpty()) {
            requireView().findViewById<TextView>(R.id.empty_state_label).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.empty_state_label).visibility = View.GONE
        }
    }

    private fun updateActionButton(action: WorkOrderTicketActionType) {
        // Labels come from normalize applied to fixed keys. Any other action type clears the
        // label, but the button stays visible.
        when (action) {
            WorkOrderTicketActionType.accept -> {
                requireView().findViewById<Button>(R.id.work_order_action_button).text = "work_order_accept".normalize()
            }
            WorkOrderTicketActionType.complete -> {
                requireView().findViewById<Button>(R.id.work_order_action_button).text = "work_order_complete".normalize()
            }
            WorkOrderTicketActionType.attest -> {
                requireView().findViewById<Button>(R.id.work_order_action_button).text = "work_order_attest".normalize()
            }
            else -> {
                requireView().findViewById<Button>(R.id.work_order_action_button).text = ""
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * The adapter reports the last row being bound, which lets the view model fetch the next page
     * when needed.
     */
    override fun onLastItemBound() {
        workOrderTicketsViewModel.loadMoreIfNeeded()
    }
    /**
     * A change in the adapter's items asks the view model to recompute the summary overlay data.
     */
    override fun onItemsChanged() {
        workOrderTicketsViewModel.updateSummary()
    }
    /**
     * Clicks are handed to the shared activity view model rather than handled in this fragment.
     */
    override fun onTicketClicked(ticket: Ticket) {
        ticketDetailViewModel.editTicket(ticket)
    }
    /**
     * When hidden, this clears the flag and hides the overlay. When shown, it sets the flag, calls
     * onRetry and pushes the held selectedFilter, which may be null, to the activity view model.
     */
    fun updateVisibility() {
        if (!userVisibleHint) {
            visibleToUser = false
            hideOverlay()
        } else {
            visibleToUser = true
            workOrderTicketsViewModel.onRetry()
            ticketDetailViewModel.setStatus(selectedFilter)
        }
    }
}
