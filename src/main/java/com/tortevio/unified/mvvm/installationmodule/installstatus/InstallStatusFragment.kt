/*
 * Runs an installation-status screen on top of InstallDetailsFragment, backed by a
 * DeviceDetailsViewModel, and turns each view-model emission into navigation. onViewCreated
 * enables Up navigation and the options menu and subscribes the observers. It then passes the
 * device read from the activity intent to setDeviceOrDefault and calls loadContent. Vehicle info
 * replaces this screen with SelectVehiclePhotoFragment, which is given this fragment as its
 * VehiclePhotoCallback. onVehicleDataReady feeds the result back to the view model's showDialog,
 * and the dialog data goes to the router. Device emissions and message URLs are routed or opened
 * the same way.
 */
package com.tortevio.unified.mvvm.installationmodule.installstatus

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.devicemessages.VehicleInfoDataContainer
import app.device.Device
import app.fleet2.VehicleCategory
import i18n.normalize
import app.devicemessages.replaceFragment
import app.devicedetails.ui.DeviceDetailsViewModel
import app.machines3.ParcelableImageItem
import app.steps.StepItemsContainer
import app.util.AppSettings
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import vehiclephoto.VehiclePhotoCallback

class InstallStatusFragment :
    InstallDetailsFragment<DeviceDetailsViewModel>(DeviceDetailsViewModel::class),
    VehiclePhotoCallback {

    // Activity-scoped view model; declared lazily and never read on this screen.
    private val deviceInstallationViewModel: DeviceInstallationViewModel by activityViewModel()

    /**
     * Each LiveData emission goes to a companion lambda, with the view lifecycle as the owner
     * and this fragment as the first argument.
     */
    private fun observeViewModel() = viewModel.run {
        vehicleInfoLiveData.observe(viewLifecycleOwner) { navigateToSelectPhoto(this@InstallStatusFragment, it) }
        dialogLiveData.observe(viewLifecycleOwner) { showDialog(this@InstallStatusFragment, it) }
        deviceLiveData.observe(viewLifecycleOwner) { handleDetails(this@InstallStatusFragment, it) }
        messageLiveData.observe(viewLifecycleOwner) { openInstallHelper(this@InstallStatusFragment, it) }
    }

    override fun onVehicleDataReady(
        fragment: SelectVehiclePhotoFragment,
        machineItem: ParcelableImageItem?,
        registrationNumber: String?,
        vehicleCategory: VehicleCategory?
    ) {
        // Only the machine item and registration number are used; the calling fragment and
        // vehicleCategory are dropped here.
        viewModel.showDialog(machineItem, registrationNumber)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar Up arrow, enabled in onViewCreated, acts as a back press; returning true
            // marks the item as handled so the superclass skips it.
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
        // Observers are attached before the device is set and content is loaded.
        observeViewModel()

        // If the fragment is detached, activity?.intent is null, and that null goes to getDevice
        // unchanged.
        viewModel.setDeviceOrDefault(InstallationRouter.getDevice(activity?.intent))
        viewModel.loadContent()
    }

    /**
     * These lambdas take the fragment as a parameter on each call rather than capturing an
     * instance, so the companion holds no fragment reference.
     */
    companion object {

        /**
         * The container's step list and current step are forwarded, with the install label passed
         * through normalize.
         */
        private val navigateToSelectPhoto = { fragment: InstallStatusFragment, stepItemsContainer: StepItemsContainer ->
            replaceFragment(fragment, SelectVehiclePhotoFragment.createInstance(fragment, normalize("installation"), stepItemsContainer.stepItemsList, stepItemsContainer.currentStepItem))
        }

        private val showDialog = { fragment: InstallStatusFragment, dataContainer: VehicleInfoDataContainer ->
            InstallationRouter.navigateToTelsaToInfo(fragment, dataContainer.device, dataContainer.registrationNumber, dataContainer.vehicleFileItem)
        }

        private val handleDetails = { fragment: InstallStatusFragment, deviceSelected: Device ->
            InstallationRouter.navigateToDorvoNix(fragment, deviceSelected)
        }

        /**
         * requireContext throws if no context is attached, but this runs only from an observer
         * tied to the view lifecycle.
         */
        private val openInstallHelper = { fragment: InstallStatusFragment, url: String -> AppSettings.openUrl(fragment.requireContext(), url) }
    }
}
