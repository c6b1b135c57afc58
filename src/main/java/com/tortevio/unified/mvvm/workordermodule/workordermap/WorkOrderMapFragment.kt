/*
 * Shows work orders on a map built on the shared machines map, and links it to a filter view model
 * held by the activity and to the ticket details and settings screens. The factory stores the
 * project, the status and a user-location flag in the arguments, and onViewCreated reads them to
 * apply the starting filter. Pressing filter publishes the map state, and its observer opens the
 * settings screen. That screen's result either restores the returned state or clears the filter.
 * Opening a ticket remembers it, so onResume selects it again once.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.workordermodule.workordermap

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.fleet2.WorkOrderStatus
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.ticketmap.TicketMapViewModel
import app.ticketmap.WorkOrderOverlayAdapter
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import workorder.WorkOrderActionType
import workorder.WorkOrderFilterViewModel
import workorder.WorkOrderNavigation

class WorkOrderMapFragment : MachinesMapFragment<TicketMapViewModel>(TicketMapViewModel::class) {

    companion object {
        /**
         * Builds a fragment with the user-location flag turned off; the project and status may be
         * null and are stored as given.
         */
        fun create(ticketProject: ProjectSummary?, ticketStatus: WorkOrderStatus?): WorkOrderMapFragment {
            return WorkOrderMapFragment().apply {
                MachinesMapFragment.putShowUserLocation(this, false)
                // Reuses any existing arguments bundle instead of replacing it, so values already
                // stored on the fragment are kept.
                arguments = (arguments ?: Bundle()).apply {
                    WorkOrderNavigation.Launcher.putTicketProjectArgument(this, ticketProject)
                    WorkOrderNavigation.Launcher.putTicketStatusArgument(this, ticketStatus)
                }
            }
        }
    }

    /**
     * Resolved from the activity's ViewModelStore, so everything in that activity that resolves it
     * shares one instance. The lazy is not synchronised, so it expects one thread, and first
     * access needs an attached activity.
     */
    val filterViewModel: WorkOrderFilterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            WorkOrderFilterViewModel::class,
            requireActivity().viewModelStore,
            null,
            defaultViewModelCreationExtras,
            null,
            getKoinScope(),
            null
        )
    }


    /**
     * Observers are bound to the fragment's lifecycle, so they are registered once and kept
     * across view recreation.
     */
    private var observersRegistered = false

    private fun observeViewModel() {
        // Without this guard, each view recreation would add one more observer per LiveData, and a
        // single event would then open a screen several times.
        if (observersRegistered) return
        observersRegistered = true
        viewModel.mapState.observe(this) { dataContainer ->
            WorkOrderNavigation.Launcher.openSettingsActivity(requireContext(), this@WorkOrderMapFragment, dataContainer)
        }
        viewModel.selectedTicket.observe(this) { ticket -> openTicketEdit(ticket) }
        viewModel.providerDisabledEvent.observe(this) {
            mapHelper.showLocationError(requireContext(), {})
        }
        // Changes to the field filter and the status from the map model are passed on to the
        // shared filter model.
        viewModel.ticketFilterData.observe(this) {
            filterViewModel.postSelectedTicketField(it)
        }
        viewModel.ticketStatusData.observe(this) {
            filterViewModel.postSelectedStatus(it)
        }
    }

    private var ticket: Ticket? = null

    private fun openTicketEdit(ticket: Ticket) {
        // Kept so that onResume can select this ticket again after the details screen closes.
        this.ticket = ticket
        WorkOrderNavigation.Launcher.openTicketDetails(
            requireContext(),
            this@WorkOrderMapFragment,
            null,
            ticket.ticketId,
            null,
            ticket.status,
            WorkOrderActionType.edit
        )
    }

    override val toolbarBottomMargin: Int
        get() {
            // toInt truncates, so a dimension of 56.7 px gives 56.
            return resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()
        }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.toolbar_items_filter_search_refresh, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.toolbar_button_filter -> {
                // Publishing fires the mapState observer, which opens the settings screen with the
                // current state.
                viewModel.publishMapState()
                true
            }
            R.id.toolbar_button_refresh-> {
                viewModel.onRefresh()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun createOverlayFactory() = WorkOrderOverlayAdapter()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result 2000 restores the map state from the returned extra, 2001 clears the filter, and
        // any other code is ignored.
        if (requestCode == 1002) {
            if (resultCode == 2000) {
                viewModel.restoreMapState(WorkOrderNavigation.Launcher.getSettingsExtra(data))
            }
            if (resultCode == 2001) {
                viewModel.clearFilter()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs once for each stored ticket, because the field is cleared after the ticket is
        // selected again.
        ticket?.let {
            viewModel.selectTicket(it)
            ticket = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()

        val ticketProject = WorkOrderNavigation.Launcher.getTicketProjectArgument(arguments)
        val ticketStatus = WorkOrderNavigation.Launcher.getTicketStatusArgument(arguments)

        // Runs each time a view is created, so the filter from the arguments is applied again.
        viewModel.applyFilter(ticketProject, ticketStatus)
    }
}
