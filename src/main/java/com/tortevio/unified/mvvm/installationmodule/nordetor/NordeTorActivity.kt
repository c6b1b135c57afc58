/*
 * Runs a two-step install flow: a device scan screen, then a vehicle photo screen, then a hand-off
 * to the vehicle info screen. The chosen device lives in selectedDevice, which is kept across
 * configuration changes and decides which step opens first. Scan results arrive through the
 * AppNavigator overrides and photo results through VehiclePhotoCallback; each either opens the
 * next screen or restarts the flow through SimpleInstallNavigation. A device emitted by the view
 * model also restarts the flow with that device.
 */
package com.tortevio.unified.mvvm.installationmodule.nordetor

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.FragmentContainerActivity
import app.device.Device
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.i18n.replaceFragment
import app.machines3.ParcelableImageItem
import app.model5.Beacon
import app.navigation2.AppNavigator
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.installationmodule.simpleinstallscandevice.SimpleInstallScanDeviceFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import simpleinstall.DeviceViewModel
import simpleinstall.SimpleInstallNavigation
import simpleinstall.SimpleInstallVehicleInfoInputDataContainer
import vehiclephoto.VehiclePhotoCallback

class NordeTorActivity : FragmentContainerActivity(), VehiclePhotoCallback, AppNavigator {

    private val viewModel: DeviceViewModel by viewModel()

    private var selectedDevice: Device? = null
    private var installId: String? = null

    /**
     * Passed on to the vehicle info step; it stays true when the launch data is missing.
     */
    private var allowSkip = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observation starts on every creation, and each emitted device restarts the flow through
        // startWithDevice.
        observeDevice()
        val inputData = SimpleInstallNavigation.getInputDataContainerFromIntent(intent)

        selectedDevice = inputData?.device
        allowSkip = inputData?.shouldSuggestSetAsDriver ?: true
        // Used as the registration number when the photo step returns none.
        installId = inputData?.predefinedRegistrationNumber
        // A device scanned before a configuration change is kept across the recreation.
        @Suppress("DEPRECATION")
        (lastCustomNonConfigurationInstance as? Device)?.let { selectedDevice = it }

        // A device supplied at launch or already scanned skips the scan step and opens the photo
        // step directly.
        if (selectedDevice != null) {
            showVehiclePhotoFragment(null)
        } else {
            showScanDeviceFragment()
        }
    }

    /**
     * Returns the current device so that onCreate can restore it after recreation; with no device
     * yet, the scan step opens again.
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onRetainCustomNonConfigurationInstance(): Any? = selectedDevice

    private fun observeDevice() {
        viewModel.deviceLiveData.observe(this) {
            SimpleInstallNavigation.startWithDevice(this, it)
        }
    }

    private fun showScanDeviceFragment() {
        val fragment = SimpleInstallScanDeviceFragment().apply {
            setListener(this@NordeTorActivity)
        }
        showFragment(fragment)
    }

    private fun showVehiclePhotoFragment(from : Fragment?) {
        val fragment = SelectVehiclePhotoFragment.createInstance(
            this, normalize("install_select_vehicle_photo"), emptyList(), null
        )
        // Coming from the scan step, the scan fragment is replaced; on first launch or a restored
        // device, the photo step is shown as the first screen.
        if (from != null)
        replaceFragment(from, fragment)
        else showFragment(fragment)
    }

    override fun onVehicleDataReady(
        fragment: SelectVehiclePhotoFragment,
        vehicleFileItem: ParcelableImageItem?,
        registrationNumber: String?,
        vehicleType: VehicleCategory?
    ) {
        navigateToInstall(fragment, vehicleFileItem, registrationNumber, vehicleType)
    }

    private fun navigateToInstall(
        from: Fragment,
        vehicleFileItem: ParcelableImageItem?,
        registrationNumber: String?,
        vehicleType: VehicleCategory?
    ) {
        // With no selected device the call does nothing; for example, a null registrationNumber
        // with installId set hands installId to the container.
        selectedDevice?.let {
            val data = SimpleInstallVehicleInfoInputDataContainer(
                it, registrationNumber ?: installId, vehicleFileItem,
                vehicleType, allowSkip
            )
            SimpleInstallNavigation.showVehicleInfoFragment(from, data)
        }
    }

    override fun showDevice(fragment: Fragment, device: Device) {
        // The device is stored before the screen switch, so the photo callback can later find it
        // in navigateToInstall.
        selectedDevice = device
        showVehiclePhotoFragment(fragment)
    }

    /**
     * The beacon callbacks, back navigation and back stack pop each leave this flow by restarting
     * SimpleInstallNavigation through a different entry point.
     */
    override fun showBeacon(fragment: Fragment, driverIdBeacon: Beacon) {
        SimpleInstallNavigation.startDefault(this)
    }

    override fun showBeaconDetails(fragment: Fragment, driverIdBeacon: Beacon) {
        SimpleInstallNavigation.startOnCancel(this)
    }

    override fun navigateBack(fragment: Fragment) {
        SimpleInstallNavigation.startOnRetry(this)
    }

    override fun popBackStack(fragment: Fragment) = SimpleInstallNavigation.startForDeviceFailure(this)
}
