/*
 * Lists fuel types from FuelTypeViewModel and passes each selection to setMachine on the
 * installation view model shared through the host activity. When the view is created, it attaches
 * the observer, takes the preselected value from the arguments, and then loads the options.
 */
package com.tortevio.unified.mvvm.installationmodule.selectfueltype

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.fueltype.FuelTypeViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class SelectFuelTypeFragment :
    SelectOptionsListFragment<FuelTypeViewModel>(FuelTypeViewModel::class) {

    /**
     * Scoped to the host activity, so other fragments in that activity get the same instance.
     */
    val installationViewModel: DeviceInstallationViewModel by activityViewModel()

    private fun observeSelection() {
        viewModel.fuelTypeSelection.observe(viewLifecycleOwner) {
            installationViewModel.setMachine(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSelection()
        viewModel.selectedFuelType =
            InstallationRouter.getFuelType(arguments)
        viewModel.loadFuelTypes()
    }
}
