/*
 * Peripheral installation step built on InstallDetailsFragment with
 * installation.InstallationViewModel, plus the activity-scoped DeviceInstallationViewModel for MAC
 * addresses. Observers are registered in onCreate. onViewCreated then hands the device argument to
 * the model and calls onInstallComplete. Model events drive navigation: a status opens
 * SelectVehiclePhotoFragment through replaceFragment, and that fragment's onVehicleDataReady
 * callback returns the photo and registration to the model; a tag opens the info screen, and a
 * device opens the peripheral scan.
 */
package com.tortevio.unified.mvvm.installationmodule.installperipheral

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.devicemessages.replaceFragment
import app.machines3.ParcelableImageItem
import vehiclephoto.VehiclePhotoCallback
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import installation.InstallationViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class InstallPeripheralFragment :
    InstallDetailsFragment<InstallationViewModel>(InstallationViewModel::class),
    VehiclePhotoCallback {

    /**
     * Scoped to the host activity, so a MAC address set by another fragment of that activity
     * reaches this one.
     */
    val deviceInstallationViewModel: DeviceInstallationViewModel by activityViewModel()

    private fun observeViewModel() {
        // The photo step is built from the status's step list and current step, with this fragment
        // passed as the callback target.
        viewModel.statusLiveData.observe(this) { stepsContainer ->
            replaceFragment(
                SelectVehiclePhotoFragment.createInstance(
                    this,
                    normalize("installation"),
                    stepsContainer.stepItemsList,
                    stepsContainer.currentStepItem
                )
            )
        }

        viewModel.tagLiveData.observe(this) {
            InstallationRouter.navigator.navigateToTelsaToInfo(
                this,
                it.device,
                it.registrationNumber,
                it.vehicleFileItem
            )
        }

        viewModel.deviceLiveData.observe(this) { response ->
            InstallationRouter.navigator.navigateToInstallScanPeripheral(this, response)
        }

        // Errors are reported only while the fragment has an activity.
        viewModel.errorEvent.observe(this) {
            activity?.let { activity ->
                errorHandler.handleError(activity, it, null)
            }
        }

        // After the address is handed to the model, one back press pops a screen.
        deviceInstallationViewModel.macAddressData.observe(this) { macAddress ->
            viewModel.onMacAddress(macAddress)
            activity?.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Observing in onCreate with the fragment as owner registers each observer once per fragment
     * instance, not once per view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)

        InstallationRouter.navigator.getDeviceArg(arguments).let {
            viewModel.setDeviceOrNew(it)
        }
        // Called after setDeviceOrNew, so the device argument is already in the model.
        viewModel.onInstallComplete()
    }

    override fun onVehicleDataReady(
        fragment: SelectVehiclePhotoFragment,
        itemItem: ParcelableImageItem?,
        registrationNumber: String?,
        selectedCarCategory: VehicleCategory?
    ) {
        // The image item and the registration number from the photo step go to the model.
        viewModel.onRegistered(itemItem, registrationNumber)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
