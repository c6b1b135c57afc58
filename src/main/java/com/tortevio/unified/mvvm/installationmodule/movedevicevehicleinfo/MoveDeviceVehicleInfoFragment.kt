/*
 * Hosts the vehicle-info form shown while moving a device to a vehicle. RegistrationViewModel
 * drives the form: onViewCreated gives it the device, current machine, registration number and
 * cached device from the arguments, then the ImagePicker, then shows the form. Form events either
 * navigate to a picker screen, open a BillingOperations dialog whose callbacks write back into
 * formRepresenter, or open the image gallery. Values posted to the activity-shared
 * DeviceInstallationViewModel are written into the form, and a submitted form navigates on to the
 * confirmation screen.
 */
package com.tortevio.unified.mvvm.installationmodule.movedevicevehicleinfo

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.billing.BillingOperations
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.fleet2.CarUsageType
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.NoteType
import app.fleet2.VehicleCategory
import app.i18n.replaceFragment
import app.install.InstallConfirmationInputDataContainer
import app.machines3.TripAssignmentList
import app.mapping.vehicleTitle
import app.photo.ImagePicker
import app.registration.RegistrationViewModel
import app.util.KeyboardUtils
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.jobs.Job
import app.device.DeviceConfiguration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class MoveDeviceVehicleInfoFragment :
    InstallDetailsFragment<RegistrationViewModel>(RegistrationViewModel::class) {
    val dialogs: BillingOperations by inject()
    /**
     * Koin builds the ImagePicker with this fragment as its parameter; activity and permission
     * results are forwarded to it, and onDestroy releases it.
     */
    val resultHandler: ImagePicker by inject { parametersOf(this) }

    private val activityViewModel: DeviceInstallationViewModel by sharedViewModel()

    /**
     * sharedViewModel resolves the instance scoped to the host activity, so a value any fragment
     * of that activity posts to its LiveData reaches the observers here.
     */
    val fragmentViewModel: DeviceInstallationViewModel by sharedViewModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after the base handling, so the picker sees every result whatever its request
        // code.
        resultHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        resultHandler.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Observers are registered once per fragment, before initialize and showVehicleForm run, so
     * events those calls emit already have a handler, and a view made again (back from the image
     * gallery) neither adds a second set nor gets a stored selection again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setHasOptionsMenu(true)

        // All arguments are read from the same bundle, and initialize runs before the picker is
        // set and the form is shown, so showVehicleForm works on state already in place.
        val navigator = InstallationRouter
        val deviceArg = navigator.getDeviceArg(arguments)
        val currentMovedDevice = navigator.getCurrentMachine(arguments)
        val registrationNumberArg = navigator.getRegistrationNumber(arguments)
        val cachedDevice = navigator.consumeCachedDevice(arguments)
        viewModel.initialize(
            deviceArg,
            currentMovedDevice,
            registrationNumberArg,
            cachedDevice
        )
        // The lazy inject yields the same picker instance each time the view is created, so the
        // view model is given the same object again.
        viewModel.setImagePickerManager(resultHandler)
        viewModel.showVehicleForm()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * observe(this) binds to the fragment lifecycle: handlers run only while the fragment is at
     * least started, and they stay registered across view recreation until the fragment is
     * destroyed.
     */
    private fun observeViewModel() {
        viewModel.vehicleSubmission.observe(this) { this@MoveDeviceVehicleInfoFragment.handleConfirmationInput(it) }
        viewModel.formRepresenter.getVehicleTypeEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.handleMelreFenResult(it) }
        viewModel.formRepresenter.getFuelTypeEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.handleInstallResult(it) }
        viewModel.formRepresenter.getUsageTypeEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.handleDeviceResult(it) }
        viewModel.formRepresenter.getDeviceInputsEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.handleDeviceInputsList(it) }
        viewModel.formRepresenter.getMessageEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showOdometerDialog(it) }
        viewModel.formRepresenter.getFileSelectedEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showMachineImage(it) }
        viewModel.formRepresenter.getVehicleTypeMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showDialogA(it) }
        viewModel.formRepresenter.getUsageTypeMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showDialogB(it) }
        viewModel.formRepresenter.getRegistrationMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showResetInput(it) }
        viewModel.formRepresenter.getNoResponseEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showClearForm(it) }
        viewModel.formRepresenter.getOdometerMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showDismissDialog(it) }
        viewModel.formRepresenter.getProductionHoursMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showConfirmDialog(it) }
        viewModel.formRepresenter.getEngineHoursMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showCancelDialog(it) }
        viewModel.formRepresenter.getRequiredFieldsMissingEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showSaveDialog(it) }
        viewModel.formRepresenter.getAccessForbiddenEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showPhoneDialog(it) }
        viewModel.machineSelected.observe(this) { this@MoveDeviceVehicleInfoFragment.showImageDialog(it) }
        viewModel.formRepresenter.getErrorMessageEvent().observe(this) { this@MoveDeviceVehicleInfoFragment.showRegistrationDialog(it) }

        // Of these four shared-model observers, the inputs one only writes into the form; the
        // other three write their value and then trigger back navigation.
        fragmentViewModel.deviceInputsData.observe(this) { this@MoveDeviceVehicleInfoFragment.handleDeviceInputs(it) }
        fragmentViewModel.machineVehicleTypeData.observe(this) { this@MoveDeviceVehicleInfoFragment.handleVehicleTypeSelected(it) }
        fragmentViewModel.machineData.observe(this) { this@MoveDeviceVehicleInfoFragment.handleInstallSelected(it) }
        fragmentViewModel.statusData.observe(this) { this@MoveDeviceVehicleInfoFragment.handleDeviceSelected(it) }
    }

    /**
     * The submitted container must not be null; on null the !! throws NullPointerException.
     */
    private fun handleConfirmationInput(melreFenConfirmationInputData: InstallConfirmationInputDataContainer?) {
        InstallationRouter.navigateToMelreFenConfirmation(this, melreFenConfirmationInputData!!)
    }

    /**
     * Handles the vehicle-type event: it hides the keyboard, then routes to the vehicle-type
     * picker with the current category, which may be null.
     */
    private fun handleMelreFenResult(vehicleCategory: VehicleCategory?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToSelectVehicleType(
            this,
            vehicleCategory
        )
    }

    /**
     * Handles the usage-type event by routing to the machine-type picker with the current usage
     * type.
     */
    private fun handleDeviceResult(usageType: CarUsageType?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToSelectMachineType(
            this,
            usageType
        )
    }

    /**
     * Opens the inputs list with the current configurations; a list later posted to
     * deviceInputsData is written back by handleDeviceInputs.
     */
    private fun handleDeviceInputsList(deviceInputsList: List<DeviceConfiguration>) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToInstallInputsList(
            this,
            deviceInputsList
        )
    }

    private fun handleDeviceInputs(deviceInputs: List<DeviceConfiguration>) {
        viewModel.formRepresenter.setDeviceInputs(deviceInputs)
    }

    /**
     * Each one-callback dialog below follows this shape: the single callback clears or resets the
     * field named in its body, here through clearRegistrationField.
     */
    private fun showResetInput(v: Void?) {
        dialogs.resetState(
            requireContext(),
            { viewModel.formRepresenter.clearRegistrationField() })
    }

    private fun showClearForm(v: Void?) {
        dialogs.dismissDialog(
            requireContext(),
            { viewModel.formRepresenter.postVehicleTypeEvent() })
    }

    private fun showDismissDialog(v: Void?) {
        dialogs.disconnect(
            requireContext(),
            { viewModel.formRepresenter.clearOdometer() })
    }

    private fun showConfirmDialog(v: Void?) {
        dialogs.shutdown(
            requireContext(),
            { viewModel.formRepresenter.clearProductionHours() })
    }

    private fun showCancelDialog(v: Void?) {
        dialogs.cancelSubscription(
            requireContext(),
            { viewModel.formRepresenter.clearEngineHours() })
    }

    private fun showSaveDialog(v: Void?) {
        dialogs.logEvent(
            requireContext(),
            { viewModel.formRepresenter.clearMachineName() })
    }

    /**
     * The dialog gets the phone number, a null callback, and a callback that dials the number the
     * dialog passes back.
     */
    private fun showPhoneDialog(phoneNumber: String) {
        dialogs.showPaywall(
            requireContext(),
            phoneNumber,
            null,
            { phoneNumber -> makePhoneCall(phoneNumber) }
        )
    }

    /**
     * A null machine or title sends an empty title; one callback calls clearPending and the other
     * dials the number given.
     */
    private fun showImageDialog(machine: Machine?) {
        dialogs.requestProductInfo(
            requireContext(),
            machine?.vehicleTitle ?: String(),
            { viewModel.clearPending() },
            { phoneNumber -> makePhoneCall(phoneNumber) }
        )
    }

    /**
     * The only callback returns the form to the vehicle-type step; the second argument is null.
     */
    private fun showRegistrationDialog(registrationNumber: String) {
        dialogs.queryOwnedItems(
            requireContext(),
            registrationNumber,
            { viewModel.formRepresenter.goToVehicleTypeStep() }, null
        )
    }

    private fun handleInstallResult(fuelType: FuelType?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToSelectFuelType(
            this,
            fuelType
        )
    }

    /**
     * The selection is written into the form before back navigation runs; handleInstallSelected
     * and handleDeviceSelected keep the same order.
     */
    private fun handleVehicleTypeSelected(vehicleTypeItem: Job) {
        viewModel.formRepresenter.onVehicleTypeSelected(vehicleTypeItem)

        activity?.onBackPressed()
    }

    private fun handleInstallSelected(fuelType: FuelType?) {
        viewModel.formRepresenter.setFuelTypeValue(fuelType)
        activity?.onBackPressed()
    }

    private fun handleDeviceSelected(usageType: CarUsageType?) {
        viewModel.formRepresenter.setUsageTypeValue(usageType)
        activity?.onBackPressed()
    }

    /**
     * The dialog's only callback calls formRepresenter.onStop; showDialogB below does the same
     * with onStart.
     */
    private fun showDialogA(v: Void?) {
        dialogs.notifyReady(
            requireContext(),
            { viewModel.formRepresenter.onStop() })
    }

    private fun showDialogB(v: Void?) {

        dialogs.connect(requireContext(), { viewModel.formRepresenter.onStart() })
    }

    /**
     * The odometer text must not be null because of the !!; the callback writes the dialog's new
     * value through changeOdometerText.
     */
    private fun showOdometerDialog(odometer: String?) {

        dialogs.fetchUserTier(requireContext(), odometer!!,
            { newOdometer -> viewModel.formRepresenter.changeOdometerText(newOdometer) },
            null
        )
    }

    /**
     * A null list is ignored; otherwise the gallery replaces this screen with the list, tagged
     * NoteType.machineImage.
     */
    private fun showMachineImage(uri: TripAssignmentList?) {
        if (uri != null) {
            replaceFragment(ImageGalleryFragment.newInstance(uri, NoteType.machineImage))
        }
    }
}
