/*
 * Sets up the shared organizations list for one device. It reads a container from the arguments,
 * passes its organizations input and the device id to the view model, then initializes it.
 */
package com.tortevio.unified.mvvm.installationmodule.deviceorganizationslist

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.organizationslist.OrganizationsListFragment
import app.devicemessages.InstallationRouter
import app.device.organizations.DeviceOrganizationsViewModel

class DeviceOrganizationsListFragment :
    OrganizationsListFragment<DeviceOrganizationsViewModel>(DeviceOrganizationsViewModel::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = InstallationRouter.navigator.getDeviceOrganizations(arguments)
        viewModel.applyInputData(container?.organizationsInputDataContainer)
        viewModel.setSelectedIndex(container?.device?.deviceId)
        // Runs last, after both inputs are set; a null container passes nulls to both setters.
        viewModel.initialize()
    }
}
