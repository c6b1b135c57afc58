/*
 * Runs the vehicle-info form of the simple install flow on RalreVexViewModel. onViewCreated
 * subscribes to the representer's form events, the view model's LiveData and three activity-scoped
 * view models, then loads the navigation arguments, hands over the ImagePicker and starts the
 * flow. Form events navigate to picker screens with the keyboard hidden, open BillingOperations
 * dialogs whose callbacks call back into the view model, or open the image gallery. Values posted
 * on the shared models are written into the form before back navigation. The loading state shows
 * or hides an overlay, and each device posted on machineLiveData goes to the activity's
 * DeviceViewModel.
 */
package com.tortevio.unified.mvvm.installationmodule.simpleinstallvehicleinfo

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import app.billing.BillingOperations
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.device.Device
import app.ralrevex.RalreVexViewModel
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.device.organizations.DeviceOrganizationsInputDataContainer
import app.fleet2.CarUsageType
import app.fleet2.Company2
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.NoteType
import app.fleet2.VehicleCategory
import app.machines3.TripAssignmentList
import app.mapping.getSerialLabel
import app.i18n.replaceFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import organizations.SelectedCompanyViewModel
import app.photo.ImagePicker
import simpleinstall.DeviceViewModel
import simpleinstall.SimpleInstallNavigation
import app.util.AppSettings
import app.util.KeyboardUtils
import app.jobs.Job
import app.device.DeviceConfiguration

class SimpleInstallVehicleInfoFragment :
    TableDetailsFragment<RalreVexViewModel>(RalreVexViewModel::class) {

    /**
     * activityViewModel scopes these three to the host activity, so every fragment of that
     * activity shares the same instances, and values posted there reach this screen.
     */
    private val commonViewModel: DeviceInstallationViewModel by activityViewModel()
    private val detailsViewModel: SelectedCompanyViewModel by activityViewModel()
    private val deviceViewModel: DeviceViewModel by activityViewModel()

    /**
     * Injected lazily with this fragment as its parameter; activity and permission results are
     * forwarded to it, the view model receives it at start, and onDestroy releases it.
     */
    private val activityResultHandler by inject<ImagePicker> { parametersOf(this) }
    private val dialogHelper by inject<BillingOperations>()

    /**
     * Every observer uses the view lifecycle owner. This runs before the flow starts in
     * onViewCreated, so values posted during start-up have a handler.
     */
    private fun observeViewModel() = with(viewModel) {
        representer.apply {
            getMachineInfoEvent().observe(viewLifecycleOwner) { onPrimaryAction(it) }
            getVehicleTypeEvent().observe(viewLifecycleOwner) { onPhotoCaptured(it) }
            getFuelTypeEvent().observe(viewLifecycleOwner) { onRecordChanged(it) }
            getUsageTypeEvent().observe(viewLifecycleOwner) { onPermissionChanged(it) }
            getDeviceInputsEvent().observe(viewLifecycleOwner) { onInputsListed(it) }
            getMessageEvent().observe(viewLifecycleOwner) { onOdometerEntered(it) }
            getFileSelectedEvent().observe(viewLifecycleOwner) { onImageOpened(it) }
            getVehicleTypeMissingEvent().observe(viewLifecycleOwner) { onExitRequested(it) }
            getUsageTypeMissingEvent().observe(viewLifecycleOwner) { onResetRequested(it) }
            getRegistrationMissingEvent().observe(viewLifecycleOwner) { onSaveClicked(it) }
            getNoResponseEvent().observe(viewLifecycleOwner) { onDiscardClicked(it) }
            getOdometerMissingEvent().observe(viewLifecycleOwner) { onRetryClicked(it) }
            getProductionHoursMissingEvent().observe(viewLifecycleOwner) { onSkipClicked(it) }
            getEngineHoursMissingEvent().observe(viewLifecycleOwner) { onCompleteClicked(it) }
            getRequiredFieldsMissingEvent().observe(viewLifecycleOwner) { onCloseClicked(it) }
            getAccessForbiddenEvent().observe(viewLifecycleOwner) { onPhoneEntered(it) }
            getErrorMessageEvent().observe(viewLifecycleOwner) { onRegistrationEntered(it) }
        }

        machineFoundLiveData.observe(viewLifecycleOwner) { onMachineSelected(it) }
        loadingLiveData.observe(viewLifecycleOwner) { onOverlayToggled(it) }
        registrationErrorLiveData.observe(viewLifecycleOwner) { onErrorShown(it) }
        nullResponseLiveData.observe(viewLifecycleOwner) { onVoidConfirmed(it) }
        // deniedAccessLiveData and unknownErrorLiveData go to onBarcodeScanned and onCodeScanned,
        // both of which open a dialog built from the device's serial label with a dial callback.
        deniedAccessLiveData.observe(viewLifecycleOwner) { onBarcodeScanned(it) }
        invalidDeviceLiveData.observe(viewLifecycleOwner) { onPhotoRequested(it) }
        unknownErrorLiveData.observe(viewLifecycleOwner) { onCodeScanned(it) }
        vehicleTypeRequiredLiveData.observe(viewLifecycleOwner) { onSyncRequested(it) }
        noRegistrationLiveData.observe(viewLifecycleOwner) { onRefreshRequested(it) }
        registrationNumberRequiredLiveData.observe(viewLifecycleOwner) { onCaptureRequested(it) }
        registrationNumberLiveData.observe(viewLifecycleOwner) { onMessageShown(it) }

        // A company posted on the shared SelectedCompanyViewModel is stored in the form by
        // onVehicleSaved, followed by back navigation.
        detailsViewModel.companyEvent.observe(viewLifecycleOwner) { onVehicleSaved(it) }

        commonViewModel.deviceInputsData.observe(viewLifecycleOwner) { onDeviceInputsChanged(it) }
        commonViewModel.machineVehicleTypeData.observe(viewLifecycleOwner) {
            onVehicleTypeSelected(it)
        }
        commonViewModel.machineData.observe(viewLifecycleOwner) { onInspectionSaved(it) }
        commonViewModel.statusData.observe(viewLifecycleOwner) { onDeviceSelected(it) }

        machineLiveData.observe(viewLifecycleOwner) { onDeviceSet(it) }
    }

    /**
     * A null serial label falls back to an empty string; the trailing callback dials the number it
     * is given.
     */
    private fun onBarcodeScanned(device: Device) {
        dialogHelper.startTrial(requireContext(), device.getSerialLabel() ?: "", null) { deviceNumber ->
            makePhoneCall(deviceNumber)
        }
    }

    private fun onSaveClicked(v: Void?) {
        dialogHelper.resetState(requireContext()) { viewModel.representer.clearRegistrationField() }
    }

    /**
     * retryPurchase gets a null second argument and two callbacks: the first reloads the vehicle
     * image, the second refreshes the machine state.
     */
    private fun onSyncRequested(v: Void?) {
        dialogHelper.retryPurchase(requireContext(), null, {
            viewModel.loadVehicleImage()
        }, {
            viewModel.refreshMachineState()
        })
    }

    private fun onDiscardClicked(v: Void?) {
        dialogHelper.dismissDialog(requireContext()) { viewModel.representer.postVehicleTypeEvent() }
    }

    private fun onDeviceInputsChanged(inputs: List<DeviceConfiguration>) {
        viewModel.representer.setDeviceInputs(inputs)
    }

    private fun onRetryClicked(v: Void?) {
        dialogHelper.disconnect(requireContext()) { viewModel.representer.clearOdometer() }
    }

    /**
     * The selection reaches the representer before back navigation runs, so the form holds it
     * before the screen changes.
     */
    private fun onVehicleTypeSelected(vehicleTypeItem: Job) {
        viewModel.representer.onVehicleTypeSelected(vehicleTypeItem)
        activity?.onBackPressed()
    }

    private fun onSkipClicked(v: Void?) {
        dialogHelper.shutdown(requireContext()) { viewModel.representer.clearProductionHours() }
    }

    private fun onDeviceSelected(carUsageType: CarUsageType?) {
        viewModel.representer.setUsageTypeValue(carUsageType)
        activity?.onBackPressed()
    }

    private fun onCompleteClicked(v: Void?) {
        dialogHelper.cancelSubscription(requireContext()) { viewModel.representer.clearEngineHours() }
    }

    /**
     * Of the two callbacks, the first confirms the registration number and the second posts
     * machine LiveData.
     */
    private fun onCaptureRequested(v: Void?) {
        dialogHelper.refreshEntitlements(requireContext(), {
            viewModel.confirmRegistrationNumber()
        }, {
            viewModel.postMachineLiveData()
        })
    }

    private fun onImageOpened(g: TripAssignmentList?) {
        g?.let {
            replaceFragment(ImageGalleryFragment.newInstance(it, NoteType.machineImage))
        }
    }

    /**
     * Copies each device posted on machineLiveData into the activity-scoped DeviceViewModel, where
     * other fragments of the activity can read it.
     */
    private fun onDeviceSet(device: Device) {
        deviceViewModel.setDevice(device)
    }

    private fun onCloseClicked(v: Void?) {
        dialogHelper.logEvent(requireContext()) { viewModel.representer.clearMachineName() }
    }

    /**
     * A null message becomes empty; the first callback stops the view model and the second dials
     * the number the dialog provides.
     */
    private fun onErrorShown(message: String?) {
        dialogHelper.fetchProductPrice(requireContext(), message ?: "", {
            viewModel.onStop()
        }, { makePhoneCall(it) })
    }

    private fun onExitRequested(v: Void?) {
        dialogHelper.notifyReady(requireContext()) { viewModel.representer.onStop() }
    }

    private fun onResetRequested(v: Void?) {
        dialogHelper.connect(requireContext()) { viewModel.representer.onStart() }
    }

    /**
     * Opens the organisations list with the container, which may be null; a company posted later
     * on companyEvent is handled in onVehicleSaved.
     */
    private fun onPrimaryAction(container: DeviceOrganizationsInputDataContainer?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToDeviceOrganizationsList(this, container)
    }

    private fun onRegistrationEntered(registrationNumber: String) {
        dialogHelper.queryOwnedItems(requireContext(), registrationNumber, {
            viewModel.representer.goToVehicleTypeStep()
        }, null)
    }

    /**
     * The payload is not read; the dialog gets a null second argument, and its callback dials
     * whatever value it passes back.
     */
    private fun onVoidConfirmed(v: Void?) {
        dialogHelper.queryProductDetails(requireContext(), null) { reason ->
            makePhoneCall(reason)
        }
    }

    private fun onVehicleSaved(company: Company2?) {
        viewModel.representer.onOrganisationSelected(company)
        activity?.onBackPressed()
    }

    /**
     * Both callbacks act on the same found machine: one calls selectMachine, the other
     * setMachineFromSearch.
     */
    private fun onMachineSelected(machine: Machine) {
        dialogHelper.verifyReceipt(requireContext(), {
            viewModel.selectMachine(machine)
        }, {
            viewModel.setMachineFromSearch(machine)
        })
    }

    /**
     * The cached loadingOverlay view must be a RelativeLayout, or the cast throws
     * ClassCastException; hideOverlay relies on the same.
     */
    private fun showOverlay() {
        (getCachedView(ViewIds.loadingOverlay) as RelativeLayout).visibility = View.VISIBLE
    }

    private fun hideOverlay() {
        (getCachedView(ViewIds.loadingOverlay) as RelativeLayout).visibility = View.GONE
    }

    /**
     * Only an explicit true shows the overlay; false and null both hide it.
     */
    private fun onOverlayToggled(it: Boolean?) {
        if (it == true) showOverlay() else hideOverlay()
    }

    /**
     * Null and empty messages show nothing; only non-empty text reaches AppSettings.showMessage.
     */
    private fun onMessageShown(message: String?) {
        message?.let {
            if (it.isNotEmpty()) {
                AppSettings.showMessage(requireContext(), it)
            }
        }
    }

    /**
     * Each of the four picker routes hides the keyboard before navigating and passes the current
     * value, which may be null.
     */
    private fun onPhotoCaptured(vehicleType: VehicleCategory?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToSelectVehicleType(this, vehicleType)
    }

    private fun onRecordChanged(fuelType: FuelType?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToSelectFuelType(this, fuelType)
    }

    private fun onInputsListed(list: List<DeviceConfiguration>) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToInstallInputsList(this, list)
    }

    private fun onPermissionChanged(carUsageType: CarUsageType?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        InstallationRouter.navigateToSelectMachineType(this, carUsageType)
    }

    private fun onInspectionSaved(fuelType: FuelType?) {
        viewModel.representer.setFuelTypeValue(fuelType)
        activity?.onBackPressed()
    }

    private fun onPhotoRequested(device: Device?) {
        dialogHelper.queryProductDetails(requireContext(), null) { deviceNumber ->
            makePhoneCall(deviceNumber)
        }
    }

    /**
     * The odometer text is passed unchanged; the callback writes the edited text through
     * changeOdometerText, and the last argument is null.
     */
    private fun onOdometerEntered(odometer: String) {
        dialogHelper.fetchUserTier(requireContext(), odometer, {
            viewModel.representer.changeOdometerText(it)
        }, null)
    }

    private fun onCodeScanned(device: Device) {
        dialogHelper.purchaseItem(requireContext(), device.getSerialLabel() ?: "", null) { code ->
            makePhoneCall(code)
        }
    }

    private fun onPhoneEntered(phone: String) {
        dialogHelper.showPaywall(requireContext(), phone, null) { makePhoneCall(it) }
    }

    /**
     * The single callback asks the view model to post the machine LiveData again.
     */
    private fun onRefreshRequested(v: Void?) {
        dialogHelper.completeSetup(requireContext(), {
            viewModel.postMachineLiveDataAgain()
        })
    }

    /**
     * Forwarded after the base handling, so the ImagePicker sees every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        activityResultHandler.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityResultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()
        // Observers are already attached, and setInitialState and setImagePicker run before
        // startVehicleInfoFlow, so the flow starts with the arguments and the picker in place.
        val navigationDirections = SimpleInstallNavigation.getVehicleInfoFromBundle(arguments)
        viewModel.setInitialState(navigationDirections)
        viewModel.setImagePicker(activityResultHandler)
        viewModel.startVehicleInfoFlow()
    }
}
