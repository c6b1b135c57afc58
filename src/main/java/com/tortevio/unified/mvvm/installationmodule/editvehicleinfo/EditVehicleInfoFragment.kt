/*
 * A screen for editing a vehicle's details during device installation, shown as a form driven by
 * VehicleInfoViewModel. When its view is created, it reads input from the hosting activity's
 * intent, restores it into the view model, hands over an image picker and builds the form.
 * Observers registered in onCreate turn the view model's events into router navigation, dialogs
 * from the injected dialogs helper, or the image gallery screen. Choices made on the selection
 * screens come back through the activity-scoped DeviceInstallationViewModel and are written into
 * the form's representer. Activity and permission results go to the image picker, which is
 * released when the fragment is destroyed.
 */
package com.tortevio.unified.mvvm.installationmodule.editvehicleinfo

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.billing.BillingOperations
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.device.Device
import app.fleet2.CarUsageType
import app.fleet2.FuelType
import app.fleet2.NoteType
import app.fleet2.VehicleCategory
import app.i18n.replaceFragment
import app.machines3.TripAssignmentList
import app.mapping.getSerialLabel
import app.photo.ImagePicker
import app.util.KeyboardUtils
import app.vehicle.VehicleInfoViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.jobs.Job
import app.device.DeviceConfiguration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class EditVehicleInfoFragment :
    TableDetailsFragment<VehicleInfoViewModel>(VehicleInfoViewModel::class) {

    // Activity-scoped instance; never read in this fragment.
    private val hostViewModel by sharedViewModel<DeviceInstallationViewModel>()
    private val sharedViewModel by sharedViewModel<DeviceInstallationViewModel>()
    /**
     * Koin builds the picker lazily on first access, with this fragment as its parameter. The same
     * instance is handed to the view model, receives the forwarded results and is released in
     * onDestroy.
     */
    private val resultHandler: ImagePicker by inject { parametersOf(this) }
    /**
     * Each dialog helper below passes the current context and one or two callbacks to a call on
     * this object.
     */
    private val dialogs: BillingOperations by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered once per fragment, not per view, so a view made again (back
        // from the image gallery) neither adds a second set nor gets a stored selection again.
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setHasOptionsMenu(true)

        // Read again on every view creation; if the fragment has no activity, null is passed on.
        val inputData = InstallationRouter.getEditVehicleInfo(activity?.intent)

        // State is restored and the picker attached before initForm runs, so the form is built
        // with both already in place.
        viewModel.restoreState(inputData)
        viewModel.attachImagePicker(resultHandler)
        viewModel.initForm()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result that reaches this fragment goes on to the picker, whatever its request
        // code; super runs first.
        resultHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go on to the picker the same way, after the default handling.
        resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button acts like the system back button and consumes the event by
        // returning true; every other item goes to the default handling.
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release belongs to the fragment's lifetime, not the view's, which matches where the
        // observers are registered.
        resultHandler.release()
    }

    /**
     * With the fragment as lifecycle owner, LiveData delivers values only while the fragment is at
     * least started, and the observers are removed when it is destroyed.
     */
    private fun observeViewModel() {
        // A close event cancels the whole installation activity rather than going back one screen.
        viewModel.closeEventProperty.observe(this) { onHomeRequested() }

        viewModel.representer.getVehicleTypeEvent().observe(this) {
            onVehicleTypeSelected(it)
        }

        viewModel.representer.getFuelTypeEvent().observe(this) {
            onFuelTypeSelected(it)
        }

        viewModel.representer.getUsageTypeEvent().observe(this) {
            onUsageTypeSelected(it)
        }

        viewModel.representer.getDeviceInputsEvent().observe(this) {
            onDeviceInputsListSelected(it)
        }

        viewModel.representer.getMessageEvent().observe(this) {
            showSuccessDialog(it)
        }

        viewModel.representer.getFileSelectedEvent().observe(this) {
            openImageGalleryScreen(it)
        }

        viewModel.representer.getVehicleTypeMissingEvent().observe(this) {
            showVehicleTypeMissingDialog()
        }

        viewModel.representer.getUsageTypeMissingEvent().observe(this) {
            showUsageTypeMissingDialog()
        }

        viewModel.representer.getRegistrationMissingEvent().observe(this) {
            showRegistrationMissingDialog()
        }

        viewModel.representer.getNoResponseEvent().observe(this) {
            showNoResponseDialog()
        }

        viewModel.representer.getOdometerMissingEvent().observe(this) {
            showOdometerMissingDialog()
        }

        viewModel.representer.getProductionHoursMissingEvent().observe(this) {
            showProductionHoursMissingDialog()
        }

        viewModel.representer.getEngineHoursMissingEvent().observe(this) {
            showEngineHoursMissingDialog()
        }

        viewModel.representer.getRequiredFieldsMissingEvent().observe(this) {
            showRequiredFieldsMissingDialog()
        }

        viewModel.representer.getAccessForbiddenEvent().observe(this) {
            showAccessForbiddenDialog(it)
        }

        // These two observers read events from the view model directly, not from its representer.
        viewModel.vehicleInfoEvents.observe(this) {
            showMachineCreatedDialog(it)
        }

        viewModel.representer.getErrorMessageEvent().observe(this) {
            showUpdatingDialog(it)
        }

        viewModel.vehicleDraftEvents.observe(this) {
            showVehicleCreatedDialog(it)
        }

        // Device inputs are only stored in the representer, without navigating back, unlike the
        // three observers below.
        sharedViewModel.deviceInputsData.observe(this) {
            viewModel.representer.setDeviceInputs(it)
        }

        // Each of these three writes the chosen value into the representer and then leaves the
        // selection screen with a back press.
        sharedViewModel.machineVehicleTypeData.observe(this) {
            onMachineVehicleTypeUpdate(it)
        }

        sharedViewModel.machineData.observe(this) {
            onMachineUpdate(it)
        }

        sharedViewModel.statusData.observe(this) {
            onStatusUpdate(it)
        }
    }

    private fun onHomeRequested() {
        InstallationRouter.finishWithCancel(requireActivity())
    }

    private fun onVehicleTypeSelected(vehicleCategory: VehicleCategory) {
        // The keyboard is hidden before navigating so it does not stay open over the next screen;
        // the same holds for the three handlers below.
        KeyboardUtils.hideKeyboard(requireContext(), null)

        InstallationRouter.navigateToSelectVehicleType(this, vehicleCategory)
    }

    private fun onFuelTypeSelected(fuelType: FuelType) {
        KeyboardUtils.hideKeyboard(requireContext(), null)

        InstallationRouter.navigateToSelectFuelType(this, fuelType)
    }

    private fun onUsageTypeSelected(usageType: CarUsageType) {
        KeyboardUtils.hideKeyboard(requireContext(), null)

        InstallationRouter.navigateToSelectMachineType(this, usageType)
    }

    private fun onDeviceInputsListSelected(deviceInputsList: List<DeviceConfiguration>) {
        KeyboardUtils.hideKeyboard(requireContext(), null)

        InstallationRouter.navigateToInstallInputsList(this, deviceInputsList)
    }

    private fun showUpdatingDialog(updatedData: String) {
        // The lambda passed here is the only callback given; the last slot is null.
        dialogs.queryOwnedItems(requireContext(), updatedData, {
            viewModel.representer.goToVehicleTypeStep()
        }, null)
    }

    private fun showSuccessDialog(message: String) {
        dialogs.fetchUserTier(requireContext(), message, {
            // The dialog's callback supplies the value that is passed on as the new odometer text.
            viewModel.representer.changeOdometerText(it)
        }, null)
    }

    private fun openImageGalleryScreen(images: TripAssignmentList?) {
        // A null image list is ignored and no screen is opened.
        if (images != null) {
            replaceFragment(
                ImageGalleryFragment.newInstance(images, NoteType.machineImage)
            )
        }
    }

    private fun showVehicleTypeMissingDialog() {
        dialogs.notifyReady(requireContext(), {
            viewModel.representer.onStop()
        })
    }

    private fun showUsageTypeMissingDialog() {
        dialogs.connect(requireContext(), {
            viewModel.representer.onStart()
        })
    }

    private fun showRegistrationMissingDialog() {
        dialogs.logEvent(requireContext(), {
            viewModel.representer.clearMachineName()
        })
    }

    private fun showNoResponseDialog() {
        dialogs.shutdown(requireContext(), {
            viewModel.representer.clearProductionHours()
        })
    }

    private fun showOdometerMissingDialog() {
        dialogs.cancelSubscription(requireContext(), {
            viewModel.representer.clearEngineHours()
        })
    }

    private fun showProductionHoursMissingDialog() {
        dialogs.disconnect(requireContext(), {
            viewModel.representer.clearOdometer()
        })
    }

    private fun showEngineHoursMissingDialog() {
        dialogs.dismissDialog(requireContext(), {
            viewModel.representer.postVehicleTypeEvent()
        })
    }

    private fun showRequiredFieldsMissingDialog() {
        dialogs.resetState(requireContext(), {
            viewModel.representer.clearRegistrationField()
        })
    }

    private fun showAccessForbiddenDialog(phoneNumber: String) {
        // Unlike the dialogs above, the callback goes in the fourth slot and the third is null;
        // the callback places a call with the value the dialog returns.
        dialogs.showPaywall(requireContext(), phoneNumber, null, {
            makePhoneCall(it)
        })
    }

    private fun showMachineCreatedDialog(device: Device) {
        // If the serial label is null, an empty string is shown instead.
        dialogs.purchaseItem(requireContext(), device.getSerialLabel().orEmpty(), null, {
            makePhoneCall(it)
        })
    }

    private fun showVehicleCreatedDialog(device: Device) {
        // Same pattern as the dialog above, but built through a different call on the dialogs
        // helper.
        dialogs.startTrial(requireContext(), device.getSerialLabel().orEmpty(), null, {
            makePhoneCall(it)
        })
    }

    private fun onMachineVehicleTypeUpdate(data: Job) {
        // The Job value from the shared view model is passed to the representer as the selected
        // vehicle type.
        viewModel.representer.onVehicleTypeSelected(data)
        activity?.onBackPressed()
    }

    private fun onMachineUpdate(data: FuelType) {
        viewModel.representer.setFuelTypeValue(data)
        activity?.onBackPressed()
    }

    private fun onStatusUpdate(data: CarUsageType) {
        viewModel.representer.setUsageTypeValue(data)
        activity?.onBackPressed()
    }
}
