/*
 * Runs a peripheral scan during installation. The device is read from the fragment arguments and
 * reset on the registration view model, and then the observers are attached. Each completion
 * starts billing progress tracking, which restarts scanning or dials a returned phone number. Each
 * non-null MAC result is copied into the activity-scoped installation view model.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.installationmodule.installscanperipheral

import android.os.Bundle
import android.view.View
import app.billing.BillingOperations
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.devicereg.DeviceRegistrationViewModel
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class InstallScanPeripheralFragment :
    ScanFragment<DeviceRegistrationViewModel>(DeviceRegistrationViewModel::class) {

    /**
     * Scoped to the host activity, so other screens in that activity see the MAC set here.
     */
    val deviceInstallationViewModel: DeviceInstallationViewModel by activityViewModel()

    /**
     * Resolved from the Koin scope on first access, not at construction.
     */
    val billingOperations by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<BillingOperations>()
    }

    private fun observeViewModel() {
        viewModel.completion.observe(viewLifecycleOwner) {
            // Success and completion both restart scanning, while an error places a call to the
            // number it provides.
            billingOperations.trackProgress(requireContext(),
                onSuccess = {
                    restartScanning()
                },
                onError = { phoneNumber ->
                    makePhoneCall(phoneNumber)
                },
                onComplete = {
                    restartScanning()
                }
            )
        }

        viewModel.macResult.observe(this) { mac ->
            mac?.let {
                deviceInstallationViewModel.setMacAddress(mac)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val device = InstallationRouter.navigator.getDeviceArg(arguments)
        // Runs before the observers are attached.
        viewModel.resetDevice(device)
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
