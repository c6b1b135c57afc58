/*
 * Shows a service book entry through TableDetailsFragment with VehicleControlServiceBookViewModel,
 * alongside an InspectionViewModel that the activity shares. onViewCreated starts observing first,
 * then reads the input from the activity intent or the arguments and initializes the view model,
 * unless it already holds option items. Events collected from actionEventFlow turn into navigation
 * calls or into dialogs whose buttons run the event's own callbacks. bookingEnabled sets a flag
 * and invalidates the menu, so onCreateOptionsMenu adds or leaves out the report item.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.eldalor

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import app.maintenance.dialogs.MaintenanceDialogs
import app.i18n.normalize
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import kotlinx.coroutines.launch
import app.model3.MachineWithIds
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import servicebook.VehicleControlServiceBookViewModel

class VehicleControlServiceBookFragment :
    TableDetailsFragment<VehicleControlServiceBookViewModel>(VehicleControlServiceBookViewModel::class) {

    val dialogHelper: MaintenanceDialogs by inject()

    /**
     * Read by onCreateOptionsMenu; stays false until bookingEnabled emits a non-null value.
     */
    private var reportActionVisible = false

    private fun observeViewModel() {
        // observe actions event
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionEventFlow.collect {
                if (it is VehicleControlServiceBookViewModel.ViewModelEvent.OnUpdateBookingForVehicleEvent) {
                    vehicleViewModel.openInspectionReport(it.vehicle)
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.OnDeleteBookingForVehicleEvent) {
                    vehicleViewModel.openServiceInspection(it.vehicle)
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowUsersListViewEvent) {
                    VehicleControlNavigation.openUsersList(
                        this@VehicleControlServiceBookFragment,
                        it.inputDataContainer
                    )
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowReportViewEvent) {
                    VehicleControlNavigation.openServiceReport(
                        this@VehicleControlServiceBookFragment,
                        it.inputDataContainer
                    )
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowSetupViewEvent) {
                    VehicleControlNavigation.startServiceSetupActivity(
                        requireContext(),
                        this@VehicleControlServiceBookFragment,
                        it.machineId
                    )
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowWorkshopNameMissingMessageEvent) {
                    // The dialog's confirm callback runs the event's okAction only when it is not
                    // null.
                    dialogHelper.showMissingWorkshopName(requireContext()) {
                        it.okAction?.invoke()
                    }
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowNotesMissingMessageEvent) {
                    dialogHelper.showMissingNotes(requireContext()) {
                        it.okAction?.invoke()
                    }
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowAssignedUserMissingMessageEvent) {
                    dialogHelper.showMissingAssignedUser(requireContext()) {
                        it.okAction?.invoke()
                    }
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowDateMissingMessageEvent) {
                    dialogHelper.showMissingDate(requireContext()) {
                        it.okAction?.invoke()
                    }
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowServiceSetupMissingMessageEvent) {
                    dialogHelper.showMissingServiceSetup(requireContext()) {
                        it.okAction?.invoke()
                    }
                } else if (it is VehicleControlServiceBookViewModel.ViewModelEvent.ShowDeleteBookingConfirmationMessage) {
                    // Confirming runs yesAction if it is present; the second callback is passed as
                    // null.
                    dialogHelper.showDeleteBookingConfirmation(
                        requireContext(),
                        {
                            it.yesAction?.invoke()
                        },
                        null
                    )
                }
            }
        }

        viewModel.bookingEnabled.observe(viewLifecycleOwner) {
            updateOptionsMenu(it)
        }
        // A selection in the shared inspection view model becomes the booking's assigned user.
        vehicleViewModel.selectedItem.observe(viewLifecycleOwner) { dispatchAction(it) }
    }

    private fun updateOptionsMenu(visible: Boolean?) {
        // A null value keeps the current flag and menu.
        if (visible == null) {
            return
        }

        reportActionVisible = visible
        // Invalidating the menu makes onCreateOptionsMenu run again with the new flag.
        activity?.invalidateOptionsMenu()
    }

    private fun dispatchAction(veh: MachineWithIds) {
        viewModel.onAssignedUserChanged(veh)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 8000 with result 8001 enables service setup; request 12000 with result 12001
        // finishes the service details screen. All other pairs are ignored.
        when (requestCode) {

            8000 -> {
                when (resultCode) {
                    8001 -> {
                        viewModel.onServiceSetupEnabled()
                    }
                }
            }

            12000 -> {
                when (resultCode) {
                    12001 -> {
                        VehicleControlNavigation.finishServiceDetails(
                            requireActivity()
                        )
                    }
                }
            }
        }
    }

    /**
     * Scoped to the activity, so selections made on other screens of the same activity reach this
     * fragment.
     */
    val vehicleViewModel: InspectionViewModel by sharedViewModel()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after super leaves only the report item, and only while reportActionVisible is
        // true.
        menu.clear()
        if (reportActionVisible) {
            // The item gets id 300, which onOptionsItemSelected matches.
            menu.add(Menu.NONE, reportMenuItemId, Menu.NONE, normalize("report"))
                ?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            reportMenuItemId -> {
                viewModel.onReportClick()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
        // The activity intent's input comes first, and the fragment arguments are the fallback.
        val serviceBookInput = VehicleControlNavigation.getServiceBookInput(activity?.intent)
            ?: VehicleControlNavigation.getServiceBookInputBundle(arguments)
        // Back from the users list the form keeps the picked user and what was typed.
        if (viewModel.optionItems.value != null) return
        // The input is set before initialize, so initialize works from it.
        viewModel.setInputData(serviceBookInput)
        viewModel.initialize()
    }

    private val reportMenuItemId = 300
}
