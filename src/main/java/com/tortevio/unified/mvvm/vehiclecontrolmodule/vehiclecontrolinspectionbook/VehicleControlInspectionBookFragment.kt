/*
 * Drives the inspection booking form, built on TableDetailsFragment with its own
 * VehicleControlInspectionBookViewModel. Once the view exists, the model's one-off events become
 * navigation or missing-data dialogs, and each dialog's OK runs the event's callback. The model's
 * canBookInspection value decides whether a report menu item shows. Users picked elsewhere arrive
 * through the activity-scoped InspectionViewModel and go back into the form model. Input data from
 * the intent or the arguments is loaded only while the form has no option items.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionbook

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import app.maintenance.dialogs.MaintenanceDialogs
import i18n.normalize
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.vehiclecontrol.inspectionbook.VehicleControlInspectionBookViewModel

class VehicleControlInspectionBookFragment : TableDetailsFragment<VehicleControlInspectionBookViewModel>(
    VehicleControlInspectionBookViewModel::class
) {

    /**
     * Local copy of the model's flag, read in onCreateOptionsMenu. It starts false, so no report
     * item shows before the first value arrives.
     */
    private var canBookInspection = false

    private val maintenanceDialogs: MaintenanceDialogs by inject()

    /**
     * Scoped to the activity, so the activity's finish events and the picked user are shared with
     * this fragment.
     */
    private val inspectionViewModel by viewModel<InspectionViewModel>(ownerProducer = { requireActivity() })

    private fun observeViewModel() {
        // Tied to the view lifecycle, so collection stops when the view is destroyed and starts
        // again from the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is VehicleControlInspectionBookViewModel.ViewEvent.OnUpdateBookingForVehicleEvent -> {
                        inspectionViewModel.openInspectionBook(event.vehicle)
                    }

                    is VehicleControlInspectionBookViewModel.ViewEvent.ShowUsersListViewEvent -> {
                        VehicleControlNavigation.openUsersList(this@VehicleControlInspectionBookFragment, event.inputDataContainer)
                    }

                    is VehicleControlInspectionBookViewModel.ViewEvent.ShowReportViewEvent -> {
                        VehicleControlNavigation.openInspectionReport(this@VehicleControlInspectionBookFragment, event.inputDataContainer)
                    }

                    is VehicleControlInspectionBookViewModel.ViewEvent.ShowAddressMissingMessageEvent -> {
                        maintenanceDialogs.showMissingAddress(requireContext()) { event.okAction?.invoke() }
                    }

                    is VehicleControlInspectionBookViewModel.ViewEvent.ShowAssignedUserMissingMessageEvent -> {
                        maintenanceDialogs.showMissingAssignedUser(requireContext()) { event.okAction?.invoke() }
                    }

                    is VehicleControlInspectionBookViewModel.ViewEvent.ShowDateMissingMessageEvent -> {
                        maintenanceDialogs.showMissingDate(requireContext()) { event.okAction?.invoke() }
                    }
                }
            }
        }

        viewModel.canBookInspection.observe(viewLifecycleOwner) {
            // Null values are ignored. Each non-null value rebuilds the menu, so the report item
            // appears or disappears.
            it?.also {
                canBookInspection = it
                activity?.invalidateOptionsMenu()
            }
        }

        // Each pick from the users list, opened via ShowUsersListViewEvent, is written into the
        // form as the assigned user.
        inspectionViewModel.selectedItem.observe(viewLifecycleOwner) {
            viewModel.setAssignedUserFromPicker(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 11000: inspection book request, 11001: inspection report sent
        if (requestCode == 11000 && resultCode == 11001) {
            // Closes the report details screen only for that request and result pair. Any other
            // pair has no effect here.
            VehicleControlNavigation.finishInspectionReportDetails(requireActivity())
        }
    }

    private val reportMenuId = 300

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared first so that a rebuild after invalidateOptionsMenu never leaves a stale or
        // duplicate report item.
        menu.clear()

        if (canBookInspection) {
            menu.add(Menu.NONE, reportMenuId, Menu.NONE, normalize("report"))?.apply {
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles only the report item. Any other id goes to the superclass.
        if (item.itemId == reportMenuId) {
            viewModel.onClickReportButton()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()

        observeViewModel()

        // Falls back to the fragment arguments when the activity intent yields no input.
        val inputData =
            VehicleControlNavigation.getInspectionBookInput(activity?.intent) ?: VehicleControlNavigation.getInspectionBookInputBundle(arguments)
        // Back from the users list the form keeps the picked user and what was typed.
        if (viewModel.optionItems.value != null) return
        viewModel.setInputData(inputData)
        viewModel.openBookInspection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
