/*
 * Vehicle information step of device installation, built on InstallDetailsFragment with
 * installation2.InstallationViewModel and its presenter. onCreate registers all observers.
 * onViewCreated reads the device, the registration number and the cached image item from the
 * arguments, gives the model the injected ImagePicker, and starts the installation. Presenter
 * events either open a selection screen (organisations, vehicle type, fuel, usage, inputs or the
 * gallery) or show a dialog through the injected BillingOperations, whose callbacks call back into
 * the presenter or the model. Choices made elsewhere arrive through the activity-scoped
 * DeviceInstallationViewModel and SelectedCompanyViewModel and are handed to the presenter.
 */
package com.tortevio.unified.mvvm.installationmodule.installvehicleinfo

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.billing.BillingOperations
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.fleet2.NoteType
import installation2.InstallationViewModel
import app.mapping.getSerialLabel
import app.i18n.replaceFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import organizations.SelectedCompanyViewModel
import app.photo.ImagePicker
import app.util.KeyboardUtils

class InstallVehicleInfoFragment : InstallDetailsFragment<InstallationViewModel>(InstallationViewModel::class) {

    /**
     * Every activity result is passed on to the ImagePicker after the base class has handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultHandler.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The picker is released in onDestroy, because it was created for this fragment instance.
     */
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

    /**
     * Forwarded to the picker in the same way as activity results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered once per fragment, before the view model is set up and started,
        // so events posted while starting have a listener.
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)

        val device = InstallationRouter.getDeviceArg(arguments)
        val registrationNumber = InstallationRouter.getRegistrationNumber(arguments)
        val imageItem = InstallationRouter.consumeCachedDevice(arguments)

        // setDevice and setImagePickerManager run before startInstallation, so the installation
        // starts with the device data and the picker already in place.
        viewModel.setDevice(device, registrationNumber, imageItem)
        viewModel.setImagePickerManager(resultHandler)
        viewModel.startInstallation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val installViewModelA by activityViewModel<DeviceInstallationViewModel>()

    /**
     * Activity-scoped, so a company picked on another screen of the same activity arrives here
     * through companyEvent.
     */
    val vehicleViewModel by activityViewModel<SelectedCompanyViewModel>()

    /**
     * Activity-scoped. Its inputs, vehicle type, machine and status data are passed to the
     * presenter by the observers below.
     */
    val installViewModel by activityViewModel<DeviceInstallationViewModel>()

    /**
     * Shows every dialog of this screen. Each dialog takes callbacks that call back into the model
     * or the presenter.
     */
    val dialogHelper by inject<BillingOperations>()

    /**
     * Koin builds the picker with this fragment as its parameter. The lifecycle and permission
     * callbacks above forward to it, and onDestroy releases it.
     */
    val resultHandler by inject<ImagePicker> { parametersOf(this) }

    private fun observeViewModel() {
        viewModel.getInstallationResult().observe(this) {
            // The installation result moves the flow on to the confirmation screen.
            InstallationRouter.navigateToInstallConfirmation(this, it)
        }

        viewModel.getPresenter().getMachineInfoEvent().observe(this) {
            // Each navigation event hides the keyboard first, before the next screen opens.
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToDeviceOrganizationsList(this, it)
        }

        viewModel.getPresenter().getVehicleTypeEvent().observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToSelectVehicleType(this, it)
        }

        viewModel.getPresenter().getFuelTypeEvent().observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToSelectFuelType(this, it)
        }

        viewModel.getPresenter().getUsageTypeEvent().observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToSelectMachineType(this, it)
        }

        viewModel.getPresenter().getDeviceInputsEvent().observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToInstallInputsList(this, it)
        }

        viewModel.getPresenter().getFileSelectedEvent().observe(this) {
            // A null file is ignored. Otherwise the gallery opens for it with the machine image
            // note type.
            it?.let {
                replaceFragment(ImageGalleryFragment.newInstance(it, NoteType.machineImage))
            }
        }

        viewModel.getPresenter().getMessageEvent().observe(this) {
            // The dialog's result is passed to changeOdometerText.
            dialogHelper.fetchUserTier(
                    requireContext(),
                    it,
                    onResult = {
                        viewModel.getPresenter().changeOdometerText(it)
                    },
                    null
            )
        }

        // Each missing-value event shows a dialog, and the dialog's callback sends the presenter
        // back to the related field or step. For example, a missing registration clears the
        // registration field, a missing vehicle type calls onStop and a missing usage type calls
        // onStart.
        viewModel.getPresenter().getVehicleTypeMissingEvent().observe(this) {
            dialogHelper.notifyReady(requireContext()) {
                viewModel.getPresenter().onStop()
            }
        }

        viewModel.getPresenter().getUsageTypeMissingEvent().observe(this) {
            dialogHelper.connect(
                    requireContext()
            ) {
                viewModel.getPresenter().onStart()
            }
        }

        viewModel.getPresenter().getRegistrationMissingEvent().observe(this) {
            dialogHelper.resetState(
                    requireContext()
            ) {
                viewModel.getPresenter().clearRegistrationField()
            }
        }

        // When there is no response, the dialog's callback posts the vehicle type event again.
        viewModel.getPresenter().getNoResponseEvent().observe(this) {
            dialogHelper.dismissDialog(
                    requireContext()
            ) {
                viewModel.getPresenter().postVehicleTypeEvent()
            }
        }

        viewModel.getPresenter().getOdometerMissingEvent().observe(this) {
            dialogHelper.disconnect(
                    requireContext()
            ) {
                viewModel.getPresenter().clearOdometer()
            }
        }

        viewModel.getPresenter().getProductionHoursMissingEvent().observe(this) {
            dialogHelper.shutdown(
                    requireContext()
            ) {
                viewModel.getPresenter().clearProductionHours()
            }
        }

        viewModel.getPresenter().getEngineHoursMissingEvent().observe(this) {
            dialogHelper.cancelSubscription(
                    requireContext()
            ) {
                viewModel.getPresenter().clearEngineHours()
            }
        }

        viewModel.getPresenter().getRequiredFieldsMissingEvent().observe(this) {
            dialogHelper.logEvent(
                    requireContext()
            ) {
                viewModel.getPresenter().clearMachineName()
            }
        }

        // A null message is shown as an empty string. The dialog's onError callback passes its
        // value to makePhoneCall.
        viewModel.getPresenter().getAccessForbiddenEvent().observe(this) {
            dialogHelper.showPaywall(
                    requireContext(),
                    it ?: "",
                    null,
                    onError = {
                        makePhoneCall(it)
                    }
            )
        }

        // This error and the one at getErrorEvent3 show the device's serial label, or an empty
        // string when getSerialLabel gives null. Like the invalid device dialog, onError leads to
        // makePhoneCall.
        viewModel.getAccessDeniedEvent().observe(this) {
            dialogHelper.startTrial(
                    requireContext(),
                    it.getSerialLabel() ?: "",
                    null,
                    onError = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.getInvalidDeviceEvent().observe(this) {
            dialogHelper.queryProductDetails(
                    requireContext(),
                    null,
                    onError = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.getErrorEvent3().observe(this) {
            dialogHelper.purchaseItem(
                    requireContext(),
                    it.getSerialLabel() ?: "",
                    null,
                    onError = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.getMachineFound().observe(this) {
            // A found machine is selected or cleared, depending on which of the two callbacks the
            // dialog fires.
            dialogHelper.verifyReceipt(
                    requireContext(),
                    onSuccess = {
                        viewModel.selectMachine(it)
                    },
                    onFailure = {
                        viewModel.clearMachineSelected(it)
                    }
            )
        }

        viewModel.getPresenter().getErrorMessageEvent().observe(this) {
            // On success the presenter returns to the vehicle type step.
            dialogHelper.queryOwnedItems(
                    requireContext(),
                    it,
                    onSuccess = {
                        viewModel.getPresenter().goToVehicleTypeStep()
                    },
                    null
            )
        }

        // Unlike the choices below, inputs are passed to the presenter without a back press.
        installViewModel.deviceInputsData.observe(this) {
            viewModel.getPresenter().setDeviceInputs(it)
        }

        // Each of these choices is handed to the presenter, and then one back press pops a screen.
        vehicleViewModel.companyEvent.observe(this) {
            viewModel.getPresenter().onOrganisationSelected(it)
            activity?.onBackPressed()
        }

        installViewModel.machineVehicleTypeData.observe(this) {
            viewModel.getPresenter().onVehicleTypeSelected(it)
            activity?.onBackPressed()
        }

        installViewModel.machineData.observe(this) {
            viewModel.getPresenter().setFuelTypeValue(it)
            activity?.onBackPressed()
        }

        installViewModel.statusData.observe(this) {
            viewModel.getPresenter().setUsageTypeValue(it)
            activity?.onBackPressed()
        }
    }

}
