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
import mapping.getSerialLabel
import navigation.navigateTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import organizations.SelectedCompanyViewModel
import app.photo.ImagePicker
import app.util.KeyboardUtils

/**
 * Vehicle-info step of the installation flow. It forwards activity and permission results to the
 * injected ImagePicker and turns presenter events into navigation or dialogs.
 */
class TelsaToInfoFragment : InstallDetailsFragment<InstallationViewModel>(InstallationViewModel::class) {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super, so the picker sees the results of requests it started for this
        // fragment.
        resultHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        resultHandler.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves like system back. Returning true marks the item as handled.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        // Observers are registered before the view model is set up and started, so events posted
        // while starting have a listener.
        observeViewModel()

        val device = InstallationRouter.getDeviceArg(arguments)
        val registrationNumber = InstallationRouter.getRegistrationNumber(arguments)
        val imageItem = InstallationRouter.consumeCachedDevice(arguments)

        viewModel.setupDevice(device, registrationNumber, imageItem)
        viewModel.setImagePicker(resultHandler)
        // Starts only after the device arguments and picker are in place.
        viewModel.startInstallation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both delegates resolve the same activity-scoped DeviceInstallationViewModel, shared with the
     * selection screens in this activity.
     */
    private val installViewModelA by activityViewModel<DeviceInstallationViewModel>()

    val vehicleViewModel by activityViewModel<SelectedCompanyViewModel>()

    val installViewModel by activityViewModel<DeviceInstallationViewModel>()

    val dialogHelper by inject<BillingOperations>()

    /**
     * Lazily created with this fragment as its parameter. The same instance receives forwarded
     * results and is handed to the view model.
     */
    val resultHandler by inject<ImagePicker> { parametersOf(this) }

    private fun observeViewModel() {
        viewModel.installationResult.observe(this) {
            InstallationRouter.navigateToInstallConfirmation(this, it)
        }

        viewModel.presenter.machineInfoEvent.observe(this) {
            // The keyboard is hidden before leaving for a selection screen, so it does not stay
            // open over it.
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToDeviceOrganizationsList(this, it)
        }

        viewModel.presenter.vehicleTypeEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToSelectVehicleType(this, it)
        }

        viewModel.presenter.fuelTypeEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToSelectFuelType(this, it)
        }

        viewModel.presenter.usageTypeEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToSelectMachineType(this, it)
        }

        viewModel.presenter.deviceInputsEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            InstallationRouter.navigateToInstallInputsList(this, it)
        }

        viewModel.presenter.fileSelectedEvent.observe(this) {
            // A null file event is ignored.
            it?.let {
                navigateTo(ImageGalleryFragment.newInstance(it, NoteType.machineImage))
            }
        }

        viewModel.presenter.messageEvent.observe(this) {
            // Inside the callback, `it` is the value the dialog returns, not the event message.
            dialogHelper.showInputDialog(
                    requireContext(),
                    it,
                    onPositiveButtonClicked = {
                        viewModel.presenter.setOdometer(it)
                    },
                    null
            )
        }

        viewModel.presenter.vehicleTypeMissingEvent.observe(this) {
            dialogHelper.showSimpleDialog(requireContext()) {
                viewModel.presenter.onStop()
            }
        }

        viewModel.presenter.usageTypeMissingEvent.observe(this) {
            dialogHelper.showAlertDialog(
                    requireContext()
            ) {
                viewModel.presenter.onStart()
            }
        }

        viewModel.presenter.registrationMissingEvent.observe(this) {
            dialogHelper.showRegistrationMissingDialog(
                    requireContext()
            ) {
                viewModel.presenter.clearRegistrationField()
            }
        }

        viewModel.presenter.noResponseEvent.observe(this) {
            dialogHelper.showNoResponseDialog(
                    requireContext()
            ) {
                viewModel.presenter.postVehicleTypeEvent()
            }
        }

        viewModel.presenter.odometerMissingEvent.observe(this) {
            dialogHelper.showOdometerMissingDialog(
                    requireContext()
            ) {
                viewModel.presenter.clearOdometer()
            }
        }

        viewModel.presenter.productionHoursMissingEvent.observe(this) {
            dialogHelper.showProductionHoursMissingDialog(
                    requireContext()
            ) {
                viewModel.presenter.clearProductionHours()
            }
        }

        viewModel.presenter.engineHoursMissingEvent.observe(this) {
            dialogHelper.showEngineHoursMissingDialog(
                    requireContext()
            ) {
                viewModel.presenter.clearEngineHours()
            }
        }

        viewModel.presenter.requiredFieldsMissingEvent.observe(this) {
            dialogHelper.showRequiredFieldsMissingDialog(
                    requireContext()
            ) {
                viewModel.presenter.clearMachineName()
            }
        }

        viewModel.presenter.accessForbiddenEvent.observe(this) {
            // A null message is shown as an empty string. The call callback's `it` is the dialog's
            // own argument.
            dialogHelper.showPaywall(
                    requireContext(),
                    it ?: "",
                    null,
                    onButton1Click = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.accessDeniedEvent.observe(this) {
            // When no serial label is found, an empty string is shown.
            dialogHelper.startTrial(
                    requireContext(),
                    getSerialLabel(it) ?: "",
                    null,
                    onButton1Click = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.invalidDeviceEvent.observe(this) {
            dialogHelper.showVehicleLookup(
                    requireContext(),
                    null,
                    onButton1Click = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.errorEvent3.observe(this) {
            dialogHelper.purchaseItem(
                    requireContext(),
                    getSerialLabel(it) ?: "",
                    null,
                    onButton1Click = {
                        makePhoneCall(it)
                    }
            )
        }

        viewModel.machineFound.observe(this) {
            // Confirming selects the machine and declining clears it, each with the dialog's
            // argument.
            dialogHelper.verifyReceipt(
                    requireContext(),
                    onPositiveButtonClicked = {
                        viewModel.selectMachine(it)
                    },
                    onNegativeButtonClicked = {
                        viewModel.clearMachineSelected(it)
                    }
            )
        }

        viewModel.presenter.errorMessageEvent.observe(this) {
            dialogHelper.queryOwnedItems(
                    requireContext(),
                    it,
                    onPositiveButtonClicked = {
                        viewModel.presenter.goToVehicleTypeStep()
                    },
                    null
            )
        }

        // Choices made on other screens arrive through activity-scoped view models. Device inputs
        // are only forwarded, while the other choices also pop back to this screen.
        installViewModel.deviceInputsData.observe(this) {
            viewModel.presenter.setDeviceInputs(it)
        }

        vehicleViewModel.companyEvent.observe(this) {
            viewModel.presenter.setOrganisation(it)
            // The presenter is updated before popping, so the choice is already set when this
            // screen reappears.
            activity?.onBackPressed()
        }

        installViewModel.machineVehicleTypeData.observe(this) {
            viewModel.presenter.onMachineVehicleTypeSelected(it)
            activity?.onBackPressed()
        }

        installViewModel.machineData.observe(this) {
            viewModel.presenter.onFuelTypeSelected(it)
            activity?.onBackPressed()
        }

        installViewModel.statusData.observe(this) {
            viewModel.presenter.onUsageTypeSelected(it)
            activity?.onBackPressed()
        }
    }

}
