/*
 * Shows a selectable list of configurations for one device input and reports the chosen one to the
 * installation view model shared across the activity. When the view is created, the starting input
 * is read from the fragment arguments and marked as selected before the list view model loads.
 * Each non-null value emitted by the options live data is then forwarded through setDeviceInput.
 */
package com.tortevio.unified.mvvm.installationmodule.installinputconfigurationslist

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import app.device.DeviceConfiguration
import app.deviceinput.DeviceInputViewModel
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class InstallInputConfigurationsListFragment : SelectOptionsListFragment<DeviceInputViewModel>(DeviceInputViewModel::class) {

    val configurationsViewModel: DeviceInstallationViewModel by activityViewModel()


    private fun observeDeviceInput() {
        viewModel.optionsLiveData.observe(this, ::onDeviceInputChanged)
    }


    // Passes the chosen configuration to the installation view model shared with the activity
    private fun onDeviceInputChanged(deviceInput: DeviceConfiguration?) {
        deviceInput?.let { configurationsViewModel.setDeviceInput(it) }
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation starts before load, so any value the load publishes reaches
        // onDeviceInputChanged.
        observeDeviceInput()

        val device = InstallationRouter.getDeviceInput(arguments)
        viewModel.setSelectedOption(device)
        viewModel.load()
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }




}
