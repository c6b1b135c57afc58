/*
 * Lets the user pick one entry from a user list backed by MaintenanceUserViewModel and passes the
 * choice to the activity-wide InspectionViewModel. Each selection is stored there, and the screen
 * then closes through the back action.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontroluserslist

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.maintenance.MaintenanceUserViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class VehicleControlUsersListFragment :
    SelectOptionsListFragment<MaintenanceUserViewModel>(MaintenanceUserViewModel::class) {

    // Scoped to the host activity, so the selection is visible to the other screens there
    private val vm by activityViewModel<InspectionViewModel>()

    private fun observeUserSelection() {
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and
        // registered again when the view is recreated.
        viewModel.getSelectedUserLiveData().observe(viewLifecycleOwner) {
            vm.setSelectedItem(it)
            activity?.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeUserSelection()
        // The selection observer is already attached before the input is set and loading begins.
        val input = VehicleControlNavigation.getUsersListInput(arguments)
        viewModel.setMaintenanceInput(input)
        viewModel.loadInitialState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
