/*
 * Runs the replace-device screen by turning events from its own view model and from an
 * activity-shared view model into navigation, a license check and device selection. onViewCreated
 * sets up the toolbar and menu, registers every observer and then calls start2. A machine name
 * event opens the scan screen. A device-select event calls validateLicense with a callback that
 * selects the new device. The resulting new-device event opens the vehicle info screen with the
 * machine, the current device and the new device.
 */
package com.tortevio.unified.mvvm.installationmodule.replacedevice

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.billing.BillingOperations
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.mapping.getSerialLabel
import app.mapping.vehicleTitle
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import replacedevice.ReplaceDeviceViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReplaceDeviceFragment : InstallDetailsFragment<ReplaceDeviceViewModel>(
    ReplaceDeviceViewModel::class
) {

    /**
     * Koin resolves this lazily on first use.
     */
    val deviceViewModel: BillingOperations by inject()

    /**
     * Scoped to the host activity, so a device chosen in another fragment of that activity arrives
     * here.
     */
    val sharedViewModel: DeviceInstallationViewModel by sharedViewModel()

    private fun observeViewModel() {
        // The emitted value is ignored; any emission opens the scan screen.
        viewModel.getMachineName().observe(viewLifecycleOwner) {
            InstallationRouter.navigateToReplaceScanDevice(this)
        }
        // Ask for confirmation before the new device replaces the current one
        viewModel.getDeviceSelectEvent().observe(viewLifecycleOwner) { replacement ->
            deviceViewModel.validateLicense(
                requireContext(),
                replacement.newDevice?.getSerialLabel() ?: String(),
                replacement.machine?.vehicleTitle ?: String(),
                {
                    // If the replacement has no new device, nothing is selected.
                    replacement.newDevice?.let { viewModel.selectNewDevice(it) }
                },
                null
            )
        }
        viewModel.getNewDeviceEvent().observe(viewLifecycleOwner) { replacement ->
            InstallationRouter.navigateToReplaceDeviceVehicleInfo(
                this,
                replacement.machine,
                replacement.currentDevice,
                replacement.newDevice
            )
        }
        // A device picked on another screen becomes the new device, then this screen closes
        sharedViewModel.deviceData.observe(viewLifecycleOwner) { device ->
            viewModel.selectDevice(device)
            // Closes this screen once the device has been selected.
            activity?.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow acts like the back button.
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()
        // Called last, so every observer is already attached when the view model starts.
        viewModel.start2()
    }
}
