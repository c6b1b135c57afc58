/*
 * Edits a ticket's trip details in a table and reports the outcome to the host activity. The
 * ticket argument comes from the fragment's arguments and seeds TicketDetailsViewModel. A non-null
 * ticket update posts the ticket's works to a view model shared across the activity and then
 * navigates back. The close event just navigates back. The unsaved-changes event asks the user
 * before leaving. The toolbar Home button does not navigate itself and only calls the view model's
 * requestClose.
 */
package com.tortevio.unified.mvvm.workordermodule.workordertickettripdetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.dialogs2.WorkOrderDialogs
import app.ticket.Ticket
import app.util.KeyboardUtils
import app.workorder.ticketdetails.TicketDetailsViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import workorder.WorkOrderFilterViewModel
import workorder.WorkOrderNavigation

class WorkOrderTicketTripDetailsFragment : TableDetailsFragment<TicketDetailsViewModel>(TicketDetailsViewModel::class) {
    private val dialogHelper: WorkOrderDialogs by inject()

    /**
     * Scoped to the host activity rather than this fragment, so the posted ticket works outlive
     * this screen and are visible to the activity's other fragments.
     */
    val tripViewModel: WorkOrderFilterViewModel by activityViewModel()

    private fun onTripUpdated(ticket: Ticket?) {
        if (ticket != null) {
            // A ticket with null ticketWorks posts an empty list. Null tickets are skipped
            // entirely and do not navigate.
            tripViewModel.postTicketFieldsList(ticket.ticketWorks.orEmpty())
            WorkOrderNavigation.Launcher.navigateBack(activity)
        }
    }

    private fun onTripStartAction(v: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        WorkOrderNavigation.Launcher.navigateBack(activity)
    }

    private fun onTripEndAction(v: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        // The first callback runs on confirmation and leaves the screen. The empty second callback
        // keeps the user on the screen.
        dialogHelper.showExitWithoutChanges(requireContext(), { WorkOrderNavigation.Launcher.navigateBack(activity) }, {})
    }

    private fun observeViewModel() {
        // ticketLiveData is nullable, and when it is null no ticket observer is attached and
        // onTripUpdated never runs.
        viewModel.ticketLiveData?.observe(viewLifecycleOwner) { onTripUpdated(it) }
        viewModel.closeEvent.observe(viewLifecycleOwner) { onTripStartAction(it) }
        viewModel.unsavedChangesEvent.observe(viewLifecycleOwner) { onTripEndAction(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Consumes Home, so the superclass never handles it. All other items fall through to
            // super.
            viewModel.requestClose()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        // Read from the fragment's own arguments rather than the activity intent, unlike the other
        // screens here.
        val ticketArgument = WorkOrderNavigation.Launcher.getTicketTripDetailsArgument(arguments)
        viewModel.setInitialState(ticketArgument)
        viewModel.bindView()
    }

    override fun getCachedView(id: Int): View? {
        // Ids with no matching view, or lookups made while there is no view, return null and are
        // not cached.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        // Cached views belong to the destroyed hierarchy, so they are cleared before a new view is
        // created.
        super.onDestroyView()
        clearViewCache()
    }
}
