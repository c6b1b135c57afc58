/*
 * Lists usage types from UsageTypeViewModel and passes each usageTypeEvent value to setStatus on
 * the installation view model shared through the host activity. When the view is created, it
 * attaches the observer, reads the preselected machine type from the arguments, and then loads the
 * options.
 */
package com.tortevio.unified.mvvm.installationmodule.selectmachinetype

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.usage.type.UsageTypeViewModel

class SelectMachineTypeFragment :
    SelectOptionsListFragment<UsageTypeViewModel>(UsageTypeViewModel::class) {

    val installationViewModel: DeviceInstallationViewModel by activityViewModel()

    private fun observeSelection() {
        // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        viewModel.usageTypeEvent.observe(viewLifecycleOwner) {
            installationViewModel.setStatus(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSelection()
        viewModel.selectedUsageType = InstallationRouter.getMachineType(arguments)
        viewModel.loadOptions()
    }
}
