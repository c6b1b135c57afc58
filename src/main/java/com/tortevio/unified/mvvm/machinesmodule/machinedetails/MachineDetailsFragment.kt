/*
 * Shows one machine's details through the inherited table-details screen. It reads the machine
 * from the host activity's intent and passes it to the view model before reloading. The view model
 * drives navigation through three events: refreshEvent2 closes the screen, a ticket click opens
 * ticket details in view mode, and a document click hands the file to DocumentSender. The home
 * button does not go back directly; it only asks the view model to refresh.
 */
package com.tortevio.unified.mvvm.machinesmodule.machinedetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.document.DocumentSender
import app.file.FileInfo
import app.machinedetails.MachineDetailsViewModel
import app.ticket.Ticket
import app.util.KeyboardUtils
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import machine.navigation.MachineNavigator
import workorder.WorkOrderActionType
import workorder.WorkOrderNavigation

class MachineDetailsFragment : TableDetailsFragment<MachineDetailsViewModel>(MachineDetailsViewModel::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        // Observers are attached before setMachine and reload, so events raised by those calls
        // find their handlers already in place.
        observeViewModel()
        // When the fragment has no activity, parseMachine receives a null intent.
        val machine = MachineNavigator.parseMachine(activity?.intent)
        viewModel.setMachine(machine)
        viewModel.reload()
    }

    private fun observeViewModel() {
        viewModel.apply {
            refreshEvent2.observe(viewLifecycleOwner) { handleClose(it) }
            ticketClickEvent.observe(viewLifecycleOwner) { showMachineInfo(it) }
            docClickEvent.observe(viewLifecycleOwner) { showDocument(it) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                viewModel.refresh()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showDocument(doc: FileInfo) {
        DocumentSender.sendDocument(requireContext(), this, doc)
    }

    private fun showMachineInfo(ticket: Ticket) {
        // The ticket opens with WorkOrderActionType.view, passing only the ticket id and status;
        // the two nulls leave those parameters empty.
        WorkOrderNavigation.Launcher.openTicketDetails(
                requireContext(),
                this,
                null,
                ticket.ticketId,
                null,
                ticket.status,
                actionType = WorkOrderActionType.view
        )
    }

    /**
     * The Void argument carries nothing; the event only signals that the screen should close.
     */
    private fun handleClose(v: Void?) {
        // The keyboard is hidden first so it does not stay open over the screen that back
        // navigation reveals.
        KeyboardUtils.hideKeyboard(requireContext(), null)
        activity?.onBackPressed()
    }
}
