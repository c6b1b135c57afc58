/*
 * Drives a screen for replacing a device on a machine. It reads the machine and both devices from
 * the fragment arguments, hands them to the view model, and then shows the vehicle info. View
 * model events come in two forms. One-shot events on eventFlow run vehicleService calls, and
 * LiveData events on the representer either open a selection screen through InstallationRouter or
 * run a vehicleService call with a callback into the representer. Picks made on those screens come
 * back through the activity-scoped sharedViewModel, are written into the representer, and pop the
 * back stack. The image picker gets this fragment's activity and permission results and is
 * released on destroy.
 */
package com.tortevio.unified.mvvm.installationmodule.replacedevicevehicleinfo

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.billing.BillingOperations
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.fleet2.CarUsageType
import app.fleet2.FuelType
import app.fleet2.NoteType
import app.fleet2.VehicleCategory
import kotlinx.coroutines.launch
import app.machines3.TripAssignmentList
import app.mapping.getSerialLabel
import app.mapping.vehicleTitle
import app.i18n.replaceFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import app.photo.ImagePicker
import replacedevice.ReplaceDeviceVehicleInfoViewModel
import app.util.KeyboardUtils
import app.jobs.Job
import app.device.DeviceConfiguration

internal class ReplaceDeviceVehicleInfoFragment :
    InstallDetailsFragment<ReplaceDeviceVehicleInfoViewModel>(ReplaceDeviceVehicleInfoViewModel::class) {

    private val deviceInstallationViewModel: DeviceInstallationViewModel by activityViewModel()
    /**
     * Scoped to the activity, so it outlives this fragment and the selection screens it opens.
     * Values those screens post here are observed in observeViewModel.
     */
    val sharedViewModel: DeviceInstallationViewModel by activityViewModel()
    val vehicleService: BillingOperations by inject()
    /**
     * parametersOf(this) passes this fragment to the ImagePicker factory, so each fragment
     * instance gets its own picker.
     */
    val permissionHelper: ImagePicker by inject {
        parametersOf(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        // All three values come from this fragment's arguments, so the caller has to supply them
        // when it creates the fragment.
        val newDevice =
            InstallationRouter.navigator.getNewDevice(arguments)
        val device =
            InstallationRouter.navigator.getDeviceArg(arguments)
        val machine =
            InstallationRouter.navigator.getCurrentMachine(arguments)
        // initialize runs first, so the machine, the old device and the new device are already in
        // the view model when the picker is attached and showVehicleInfo runs.
        viewModel.initialize(machine, device, newDevice)
        viewModel.setImagePickerManager(permissionHelper)
        viewModel.showVehicleInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result, whatever its request code, and leaves it to the picker to act
        // only on requests it started.
        permissionHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The picker was given this fragment through parametersOf, so it is released here together
        // with the fragment.
        permissionHelper.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button acts like a back press, and the method returns true. Any
            // other id returns whatever the superclass returns.
            android.R.id.home -> activity?.onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun observeViewModel() {
        // The collection is tied to the view's lifecycleScope, runs while the view is started and
        // ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.eventFlow.collect {
                when (it) {
                    is ReplaceDeviceVehicleInfoViewModel.ViewEvent.ShowReplaceDeviceSuccessfulMessage -> {
                        // A null machine or vehicleTitle sends an empty string. The lambda passed
                        // here finishes the activity with the new device from the event.
                        vehicleService.sendReceipt(requireContext(), it.machine?.vehicleTitle ?: "") {
                            InstallationRouter.navigator.finishWithNewDevice(requireActivity(), it.newDevice)
                        }
                    }
                    is ReplaceDeviceVehicleInfoViewModel.ViewEvent.ShowInstallCommonErrorMessage -> {
                        // The two error events differ only in which vehicleService method they
                        // call. Each passes the serial label, or an empty string when it is null,
                        // and places a call with the number its callback receives.
                        vehicleService.purchaseItem(requireContext(), it.device.getSerialLabel() ?: "", null) { phoneNumber ->
                            makePhoneCall(phoneNumber)
                        }
                    }
                    is ReplaceDeviceVehicleInfoViewModel.ViewEvent.ShowInstallDeviceDeniedMessage -> {
                        vehicleService.startTrial(requireContext(), it.device.getSerialLabel() ?: "", null) { phoneNumber ->
                            makePhoneCall(phoneNumber)
                        }
                    }
                }
            }
        }
        // These observers are bound to the fragment's view as lifecycle owner.
        viewModel.representer.getVehicleTypeEvent().observe(viewLifecycleOwner, ::onDeviceEvent)
        // Each representer event is bound to one handler. Handler names do not follow the event
        // names: the fuel-type event goes to onVehicleEvent, and the usage-type event goes to
        // onDeviceUpdated.
        viewModel.representer.getFuelTypeEvent().observe(viewLifecycleOwner, ::onVehicleEvent)
        viewModel.representer.getUsageTypeEvent().observe(viewLifecycleOwner, ::onDeviceUpdated)
        viewModel.representer.getDeviceInputsEvent().observe(viewLifecycleOwner, ::onDeviceInputsListChanged)
        viewModel.representer.getMessageEvent().observe(viewLifecycleOwner, ::onOdometerChanged)
        viewModel.representer.getFileSelectedEvent().observe(viewLifecycleOwner, ::showMachineImage)
        viewModel.representer.getVehicleTypeMissingEvent().observe(viewLifecycleOwner, ::onShowStatusDialog)
        viewModel.representer.getUsageTypeMissingEvent().observe(viewLifecycleOwner, ::onShowHistoryDialog)
        viewModel.representer.getRegistrationMissingEvent().observe(viewLifecycleOwner, ::onShowTransferDialog)
        viewModel.representer.getNoResponseEvent().observe(viewLifecycleOwner, ::onShowConfirmDialog)
        viewModel.representer.getOdometerMissingEvent().observe(viewLifecycleOwner, ::onShowDeleteDialog)
        viewModel.representer.getProductionHoursMissingEvent().observe(viewLifecycleOwner, ::onShowSaveDialog)
        viewModel.representer.getEngineHoursMissingEvent().observe(viewLifecycleOwner, ::onShowCancelDialog)
        viewModel.representer.getRequiredFieldsMissingEvent().observe(viewLifecycleOwner, ::onShowRefreshDialog)
        viewModel.representer.getAccessForbiddenEvent().observe(viewLifecycleOwner, ::onShowPhoneDialog)
        viewModel.representer.getErrorMessageEvent().observe(viewLifecycleOwner, ::onShowRegistrationDialog)
        // These four carry selections back from the screens this fragment opened. machineData
        // delivers a FuelType and statusData delivers a CarUsageType.
        sharedViewModel.deviceInputsData.observe(viewLifecycleOwner, ::onDeviceInputsChanged)
        sharedViewModel.machineVehicleTypeData.observe(viewLifecycleOwner, ::onVehicleTypeSelected)
        sharedViewModel.machineData.observe(viewLifecycleOwner, ::onReplacementSelected)
        sharedViewModel.statusData.observe(viewLifecycleOwner, ::onDeviceSelected)
    }

    private fun onShowConfirmDialog(noResponse: Void?) {
        // Like the other Void? handlers, this ignores its argument. It passes a context and a
        // lambda, and the lambda makes one representer call.
        vehicleService.dismissDialog(requireContext()) {
            viewModel.representer.postVehicleTypeEvent()
        }
    }

    private fun onShowDeleteDialog(odometerMissing: Void?) {
        vehicleService.disconnect(requireContext()) {
            viewModel.representer.clearOdometer()
        }
    }

    private fun onShowSaveDialog(onProductionHoursMissing: Void?) {
        vehicleService.shutdown(requireContext()) {
            viewModel.representer.clearProductionHours()
        }
    }

    private fun onShowCancelDialog(onEngineHoursMissing: Void?) {
        vehicleService.cancelSubscription(requireContext()) {
            viewModel.representer.clearEngineHours()
        }
    }

    private fun onShowRefreshDialog(onRequiredFieldsMissing: Void?) {
        vehicleService.logEvent(requireContext()) {
            viewModel.representer.clearMachineName()
        }
    }

    private fun onShowPhoneDialog(onPhoneNumberReceived: String) {
        // The received string goes to showPaywall as its second argument. Any phone number given
        // to the callback is dialled.
        vehicleService.showPaywall(requireContext(), onPhoneNumberReceived, null) { phoneNumber ->
            makePhoneCall(phoneNumber)
        }
    }

    private fun onShowRegistrationDialog(registrationNumber: String) {
        // Only onSuccess is given, and it moves the representer to the vehicle-type step. The last
        // argument is null.
        vehicleService.queryOwnedItems(requireContext(), registrationNumber, onSuccess = {
            viewModel.representer.goToVehicleTypeStep()
        }, null)
    }

    private fun onDeviceInputsChanged(deviceInputs: List<DeviceConfiguration>) {
        viewModel.representer.setDeviceInputs(deviceInputs)
    }

    private fun onVehicleTypeSelected(vehicleTypeItem: Job) {
        // Writes the selection into the representer first, then pops the selection screen that
        // produced it. onReplacementSelected and onDeviceSelected follow the same order.
        viewModel.representer.onVehicleTypeSelected(vehicleTypeItem)
        activity?.onBackPressed()
    }

    private fun onReplacementSelected(fuelType: FuelType?) {
        viewModel.representer.setFuelTypeValue(fuelType)
        activity?.onBackPressed()
    }

    private fun onDeviceUpdated(it: CarUsageType?) {
        // The keyboard is hidden before navigating, and the current usage type, possibly null, is
        // passed to the machine-type screen.
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigator.navigateToSelectMachineType(this, it)
    }

    private fun onDeviceSelected(carUsageType: CarUsageType?) {
        viewModel.representer.setUsageTypeValue(carUsageType)
        activity?.onBackPressed()
    }

    private fun onDeviceInputsListChanged(deviceInputsList: List<DeviceConfiguration>) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        // The current input list is passed to the inputs screen, and an edited list comes back
        // through sharedViewModel.deviceInputsData.
        InstallationRouter.navigator.navigateToInstallInputsList(this, deviceInputsList)
    }

    private fun onOdometerChanged(odometer: String) {
        // Any new odometer text passed to the callback is written back through changeOdometerText.
        // The last argument is null.
        vehicleService.fetchUserTier(requireContext(), odometer, { newOdometer ->
            viewModel.representer.changeOdometerText(newOdometer)
        }, null)
    }

    private fun showMachineImage(it: TripAssignmentList?) {
        // A null value does nothing. Otherwise the image gallery replaces this fragment and opens
        // with the machineImage note type.
        it?.let {
            replaceFragment(ImageGalleryFragment.newInstance(it, NoteType.machineImage))
        }
    }

    private fun onShowStatusDialog(noResponse: Void?) {
        // The callback calls the representer's onStop, and onShowHistoryDialog calls its onStart.
        // Neither call is tied to this fragment's lifecycle.
        vehicleService.notifyReady(requireContext()) {
            viewModel.representer.onStop()
        }
    }

    private fun onShowHistoryDialog(odometerMissing: Void?) {
        vehicleService.connect(requireContext()) {
            viewModel.representer.onStart()
        }
    }

    private fun onShowTransferDialog(noResponse: Void?) {
        vehicleService.resetState(requireContext()) {
            viewModel.representer.clearRegistrationField()
        }
    }

    private fun onVehicleEvent(fuelType: FuelType?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigator.navigateToSelectFuelType(this, fuelType)
    }

    /**
     * Hides the keyboard and then opens vehicle-type selection with the current category, which
     * may be null. The result comes back through machineVehicleTypeData.
     */
    private fun onDeviceEvent(vehicleCategory: VehicleCategory?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigator.navigateToSelectVehicleType(this, vehicleCategory)
    }

}
