/*
 * Shows a list of vehicle types and passes the picked type to the installation view model shared
 * with the hosting activity. When the view is created, the fragment starts observing picks, copies
 * the preselected type from the fragment arguments into the list view model, and then calls
 * init().
 */
package com.tortevio.unified.mvvm.installationmodule.selectvehicletype

import android.os.Bundle
import android.view.View
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.vehicletype.VehicleTypeViewModel
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class SelectVehicleTypeFragment : SelectOptionsListFragment<VehicleTypeViewModel>(VehicleTypeViewModel::class) {

    // Shared with the hosting activity
    val installationViewModel: DeviceInstallationViewModel by activityViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()

        val selectedVehicleType = InstallationRouter.getVehicleType(arguments)
        // The preselection is set before init() is called, so it is in place when the list
        // initializes.
        viewModel.selectedVehicleType = selectedVehicleType
        viewModel.init()
    }

    private fun observeViewModel() = with(viewModel) {
        // Bound to the fragment's view lifecycle; null items are dropped rather than clearing the
        // machine vehicle type.
        selectedItemEvents.observe(viewLifecycleOwner) { item ->
            item?.let { installationViewModel.setMachineVehicleType(it) }
        }
    }
}
