/*
 * Handles the results of a device scan during account creation. Observers set up in onViewCreated
 * send a connected device on to the device status screen. Every other view model event shows an
 * AuthMessages dialog, and its callback restarts scanning. On each resume, a one-shot flag in
 * SettingsStorage decides whether to clear the billing cache and then ask for camera access.
 */
package com.tortevio.unified.mvvm.authentication.createaccountscandevice

import android.os.Bundle
import android.view.View
import app.auth.dialog.AuthMessages
import app.billing.BillingOperations
import app.push.token.SettingsStorage
import account.device.CreateAccountDeviceInputDataContainer
import account.device.CreateAccountDeviceNavigator
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import devicecreation.DeviceCreationViewModel
import org.koin.android.ext.android.inject

class CreateAccountScanDeviceFragment : ScanFragment<DeviceCreationViewModel>(DeviceCreationViewModel::class) {

    private val billingSelector: BillingOperations by inject()
    private val alertGenerator: AuthMessages by inject()
    private val sharedPrefs: SettingsStorage by inject()

    /**
     * Only deviceConnectedEvent carries data onward; the other five events each lead to a dialog
     * and then a scan restart.
     */
    private fun activateObservers() {
        viewModel.deviceConnectedEvent.observe(this) { navigateToPhoneSync(it) }
        viewModel.deviceNotFoundEvent.observe(this) { displayCameraPermissionAlert() }
        viewModel.severalDevicesFoundEvent.observe(this) { presentLocationPermissionDialog() }
        viewModel.deviceNotAllowedEvent.observe(this) { showWifiPermissionNeededAlert() }
        viewModel.userNotAllowedEvent.observe(this) { presentPairingPermissionUI() }
        viewModel.deviceAlreadyUsedEvent.observe(this) { onDeviceAlreadyUsed() }
    }

    private fun navigateToPhoneSync(selectedResult: CreateAccountDeviceInputDataContainer) {
        CreateAccountDeviceNavigator.openDeviceStatus(requireContext(), this, selectedResult)
    }

    private fun displayCameraPermissionAlert() {
        alertGenerator.showDeviceNotFound(requireContext()) { restartScanning() }
    }

    private fun presentLocationPermissionDialog() {
        alertGenerator.showSeveralDevicesFound(requireContext()) { restartScanning() }
    }

    private fun showWifiPermissionNeededAlert() {
        alertGenerator.showDeviceStatusNotAllowed(requireContext()) { restartScanning() }
    }

    private fun presentPairingPermissionUI() {
        alertGenerator.showCreatingNotAllowed(requireContext()) { restartScanning() }
    }

    private fun onDeviceAlreadyUsed() {
        alertGenerator.showDeviceAlreadyUsed(requireContext()) { restartScanning() }
    }

    override fun onResume() {
        // This runs before super.onResume, so the flag check and reset happen ahead of the base
        // class's resume work.
        exitAfterPermissionAttempt()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activateObservers()
    }

    private fun exitAfterPermissionAttempt() {
        if (sharedPrefs.shouldDisplayInstallScanTip()) {
            setPermissionPending(false)
            // Camera access is requested only from the clearCache callback, so it waits until the
            // billing cache has been cleared.
            billingSelector.clearCache(requireContext()) { requestCameraAccess() }
            // The flag is cleared right after clearCache is called, not inside its callback, so a
            // later resume skips this block even if the callback has not run yet.
            sharedPrefs.setShouldDisplayInstallScanTip(false)
        }
    }
}
