/*
 * Turns one-shot events from a ReplaceDeviceOverviewViewModel into dialogs, screen launches and
 * list reloads on top of DevicesOverviewFragment. bindViewModelObservers subscribes each event to
 * a private companion helper. Each helper takes the fragment explicitly, shows a dialog through
 * billingOperations or the Koin-resolved BeaconDialogs, or starts another screen. The user's
 * choice in a dialog is passed back to the same view model as a callback. Screens started with the
 * fragment as caller report back through onActivityResult, which either reloads the list or hands
 * a driver profile to the view model.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.installationmodule.installationdevicesoverview

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.beacon.BeaconDialogs
import com.tortevio.unified.mvvm.installationmodule.devicesoverview.DevicesOverviewFragment
import app.device.Device
import app.devicemessages.AssignDriverIdBeaconMessageDataContainer
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.DriverIdBeaconSuccessfulAssignMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulUnassignMessageDataContainer
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.devicemessages.InstallationRouter
import app.devicemessages.MoveDeviceWithBraroVelDataContainer
import app.devicemessages.MoveDeviceWithPersonalUsageDataContainer
import app.devicemessages.ReplaceDeviceDataContainer
import app.replacedevice.ReplaceDeviceOverviewViewModel
import app.driveridusers.DriverIdUsersInputContainer
import app.driveridusers.DriverIdUsersLauncher
import app.mapping.getSerialLabel
import app.mapping.nameSummary
import app.mapping.vehicleTitle
import app.model5.DriverProfile
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import tools.ToolDetailsInputDataContainer
import tools.ToolNavigator

/**
 * Overview screen for device replacement. It maps each event from the ReplaceDeviceOverviewViewModel to a
 * dialog, a screen launch or a reload. User choices are passed back to the same view model.
 */
class InstallationDevicesOverviewFragment :
    DevicesOverviewFragment<ReplaceDeviceOverviewViewModel>(ReplaceDeviceOverviewViewModel::class) {
    private val installationViewModel: DeviceInstallationViewModel by activityViewModel()
    /**
     * Resolved from the fragment's Koin scope on first use, not at construction, so the scope only
     * has to be ready by the time the first dialog event arrives; SYNCHRONIZED makes concurrent
     * first reads share one instance.
     */
    private val deviceActionsHelper: BeaconDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<BeaconDialogs>()
    }

    /**
     * The base observers are bound first, then each event is mapped to exactly one companion
     * helper; observe(this) ties every subscription to the fragment's lifecycle, so events are
     * delivered only while the fragment is at least started.
     */
    override fun bindViewModelObservers() {
        super.bindViewModelObservers()
        viewModel
            .openDeviceEvent
            .observe(this) { navigateToInputData(this, it) }
        viewModel.showDeviceEvent
            .observe(this) { openDevice(this, it) }
        viewModel.installationEvent
            .observe(this) { startDeviceActivity(this, it) }
        viewModel.pendingDeviceEvent
            .observe(this) { openDeviceDetails(this, it) }
        viewModel.replaceDeviceEvent
            .observe(this) { showRemoveDeviceDialog(this, it) }
        viewModel.replacementDeviceEvent
            .observe(this) { openSettings(this, it) }
        viewModel.replaceSuccessEvent
            .observe(this) { returnToHome(this, it) }
        viewModel.replaceDeviceEventOld
            .observe(this) { showDeviceActions(this, it) }
        viewModel.shelfEvent
            .observe(this) { showMessage(this, it) }
        viewModel.shelfConfirmEvent
            .observe(this) { showTitledDialog(this, it) }

        viewModel.offlineEvent
            .observe(this) { showConfirmation(this, it) }
        viewModel.replaceConfirmEvent
            .observe(this) { showDeviceDetails(this, it) }
        viewModel.replaceSucceededEvent
            .observe(this) { showDeleteDialog(this, it) }
        viewModel.replaceFailedEvent
            .observe(this) { showEditDialog(this, it) }
        viewModel.driverIdSucceededEvent
            .observe(this) { showInfoDialog(this, it) }
        viewModel.driverIdFailedEvent
            .observe(this) { showToast(this, it) }
        viewModel.replaceDifferentDriverEvent
            .observe(this) { showSpinner(this, it) }
        viewModel.replaceSameDriverEvent
            .observe(this) { showStatusMessage(this, it) }
        viewModel.driverIdSubmitEvent
            .observe(this) { openDeviceCheck(this, it) }
    }

    /**
     * Gives the companion helpers access to the private lazy BeaconDialogs, since they receive the
     * fragment as a parameter rather than running as members.
     */
    fun getDialogHelper(): BeaconDialogs {
        return deviceActionsHelper
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Each branch checks both the request code and its own result code, so an unmatched pair,
        // such as 1001 with RESULT_CANCELED, falls through and changes nothing.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            // A reload needs RESULT_OK and a non-null tool-details output read by ToolNavigator
            // from the returned intent; a missing or empty intent skips the reload.
            if (resultCode == Activity.RESULT_OK && ToolNavigator.getToolDetailsOutput(data) != null) {
                viewModel.reload();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK && ToolNavigator.getRegisterTelvoRo(data) != null) {
                viewModel.reload();
            }
        } else if (requestCode == 39110) {
            if (resultCode == 39111) {
                // The profile can be null, and it is forwarded as is, so the view model decides
                // what a missing driver means.
                val driverProfile: DriverProfile? = DriverIdUsersLauncher.getDriverIdUser(data);
                viewModel.onDriverIdSaveResult(driverProfile);
            }
        } else if (requestCode == 10003
            && resultCode == 10
        ) {
            viewModel.reload();
        }
    }

    companion object {
        /**
         * The prompt offers three routes with the device's machine summary, which may be null:
         * open its details, route it for replacement, or open a second error prompt whose first
         * action selects the device for replacement.
         */
        private fun showDeviceActions(
            fragment: InstallationDevicesOverviewFragment,
            it: Device,
        ) {
            fragment.billingOperations.startRestore(
                fragment.requireContext(),
                it.machine?.nameSummary,
                {
                    fragment.viewModel.openDeviceDetails(it)
                },
                {
                    fragment.viewModel.routeDeviceForReplace(it)
                },
                {
                    fragment.billingOperations
                        .reportError(
                            fragment.requireContext(),
                            {
                                fragment.viewModel
                                    .onReplaceDeviceSelected(it)
                            },
                            null,
                            null,
                        )
                },
                null,
            )
        }

        private fun showMessage(
            fragment: InstallationDevicesOverviewFragment,
            container: MoveDeviceWithBraroVelDataContainer,
        ) {
            // A missing machine description becomes an empty string before it reaches the dialog;
            // no callbacks are passed, so this prompt sends nothing back to the view model.
            fragment.billingOperations
                .consumePurchases(
                    fragment.requireContext(),
                    container.machineDescription.orEmpty(),
                    container.partnerTypes,
                    null,
                    null,
                )
        }

        private fun showTitledDialog(
            fragment: InstallationDevicesOverviewFragment,
            container: MoveDeviceWithPersonalUsageDataContainer,
        ) {
            // Only the first callback acts: it asks the view model to remove the device carried in
            // the same container, so the dialog text and the removal always refer to one device.
            fragment.billingOperations
                .acknowledgePurchase(
                    fragment.requireContext(),
                    container.machineDescription.orEmpty(),
                    container.driverName.orEmpty(),
                    {
                        fragment.viewModel
                            .requestDeviceRemoval(container.device)
                    },
                    null,
                    null,
                )
        }

        private fun showConfirmation(
            fragment: InstallationDevicesOverviewFragment,
            event: Void?,
        ) {
            // The event has no payload; the value handed to the callback is passed straight to
            // makePhoneCall on the fragment.
            fragment.billingOperations.launchPurchaseFlow(
                fragment.requireContext(),
                null,
                {
                    fragment.makePhoneCall(it)
                },
                null,
            )
        }

        private fun showDeviceDetails(
            fragment: InstallationDevicesOverviewFragment,
            container: ReplaceDeviceDataContainer,
        ) {
            // Both serial labels and the vehicle title fall back to empty strings, so a device
            // without a machine still shows the prompt; confirming passes the same current and
            // replacement pair back to the view model.
            fragment.billingOperations.startConnection(
                fragment.requireContext(),
                container.currentDevice.getSerialLabel().orEmpty(),
                container.replacementDevice.getSerialLabel().orEmpty(),
                container.currentDevice.machine?.vehicleTitle.orEmpty(),
                {
                    fragment.viewModel
                        .confirmDeviceReplacement(container.currentDevice, container.replacementDevice)
                },
                null,
            )
        }

        private fun showDeleteDialog(
            fragment: InstallationDevicesOverviewFragment,
            container: AssignDriverIdBeaconMessageDataContainer,
        ) {
            val dialogHelper: BeaconDialogs = fragment.getDialogHelper()
            val context: android.content.Context = fragment.requireContext()
            // A beacon with no user, or a user with a null name, gives an empty name in the
            // conflict dialog.
            val name: String =
                container.driverIdBeacon.user?.name ?: ""
            val onLocate =
                {
                    fragment.viewModel
                        .onDriverIdBeaconSelected(container.driverIdBeacon)
                }
            val onRemove =
                {
                    fragment.viewModel
                        .linkDeviceDriverIdEntry(container.device, container.driverIdBeacon)
                }
            dialogHelper.showAssignConflictDialog(
                context,
                name,
                onLocate,
                onRemove,
                null,
            )
        }

        private fun showEditDialog(
            fragment: InstallationDevicesOverviewFragment,
            container: AssignDriverIdBeaconMessageDataContainer,
        ) {
            val dialogHelper: BeaconDialogs = fragment.getDialogHelper()
            val context: android.content.Context = fragment.requireContext()
            val onAssign =
                {
                    fragment.viewModel
                        .saveDriverIdBeacon2(container.driverIdBeacon)
                }
            // This flag from the container is passed with onAssignToOthers, so the dialog receives
            // both the option's visibility and its action.
            val onlyShow: Boolean = container.shouldDisplayAssignToOtherUserAction
            val onAssignToOthers =
                {
                    fragment.viewModel
                        .linkDriverIdBeaconEntry(container.device, container.driverIdBeacon)
                }
            dialogHelper.showAssignConfirmation(
                context,
                onAssign,
                onlyShow,
                onAssignToOthers,
                null,
            )
        }

        private fun showInfoDialog(
            fragment: InstallationDevicesOverviewFragment,
            container: DriverIdBeaconSuccessfulAssignMessageDataContainer,
        ) {
            // The container is not read; the success dialog takes no per-event data.
            val dialogHelper: BeaconDialogs = fragment.getDialogHelper()
            val context: android.content.Context = fragment.requireContext()
            dialogHelper.showAssignedSuccessfully(context, null)
        }

        private fun showToast(
            fragment: InstallationDevicesOverviewFragment,
            container: DriverIdBeaconSuccessfulAssignMessageDataContainer,
        ) {
            val dialogHelper: BeaconDialogs = fragment.getDialogHelper()
            val context: android.content.Context = fragment.requireContext()
            // A null user name is shown as an empty string rather than suppressing the dialog.
            val userName: String =
                container.userName ?: ""
            dialogHelper.showAssignedToOtherSuccess(context, userName, null)
        }

        private fun navigateToInputData(
            fragment: InstallationDevicesOverviewFragment,
            inputDataContainer: EditVehicleInfoInputDataContainer,
        ) {
            // The fragment is passed along with its activity so the started screen is launched on
            // the fragment's behalf.
            InstallationRouter.startEditVehicleInfo(
                fragment.activity,
                fragment,
                inputDataContainer,
            )
        }

        private fun showSpinner(
            fragment: InstallationDevicesOverviewFragment,
            container: DriverIdBeaconSuccessfulUnassignMessageDataContainer,
        ) {
            // As in showInfoDialog, the container is not read here.
            val dialogHelper: BeaconDialogs = fragment.getDialogHelper()
            val context: android.content.Context = fragment.requireContext()
            dialogHelper.showUnassignedFromMine(context, null)
        }

        private fun showStatusMessage(
            fragment: InstallationDevicesOverviewFragment,
            container: DriverIdBeaconSuccessfulUnassignMessageDataContainer,
        ) {
            val dialogHelper: BeaconDialogs = fragment.getDialogHelper()
            val context: android.content.Context = fragment.requireContext()
            val userName: String =
                container.userName ?: ""
            dialogHelper.showUnassignedFromOther(context, userName, null)
        }

        private fun openDeviceCheck(
            fragment: InstallationDevicesOverviewFragment,
            inputContainer: DriverIdUsersInputContainer,
        ) {
            fragment.devicesViewModel.searchKeyword
            // The chosen driver comes back through the 39110 branch of onActivityResult, where
            // DriverIdUsersLauncher.getDriverIdUser reads it from the result intent.
            DriverIdUsersLauncher.launch(fragment.requireContext(), fragment, inputContainer)
        }

        private fun openDevice(fragment: InstallationDevicesOverviewFragment, device: Device?) {
            // A null device is ignored, so this event can be posted without a device and nothing
            // opens.
            if (device != null) {
                InstallationRouter.startInstallStatus(fragment.activity, fragment, device);
            }
        }

        private fun startDeviceActivity(fragment: InstallationDevicesOverviewFragment, inputContainer: ToolDetailsInputDataContainer) {
            // The details screen's output is read back in the 1001 branch of onActivityResult via
            // ToolNavigator.getToolDetailsOutput and triggers a reload.
            ToolNavigator.openToolDetails(fragment.requireContext(), fragment, inputContainer);
        }

        private fun openDeviceDetails(fragment: InstallationDevicesOverviewFragment, it: Device) {
            // Only the device id is passed, with null in the second slot; the outcome is checked
            // in the 1002 branch of onActivityResult via ToolNavigator.getRegisterTelvoRo.
            ToolNavigator.openRegisterTool(fragment.requireContext(), fragment, null, it.deviceId);
        }

        private fun showRemoveDeviceDialog(fragment: InstallationDevicesOverviewFragment, it: Device) {
            // Confirming hands the device back to the view model as the one to replace; the second
            // callback is an empty lambda, so dismissing the prompt leaves the view model
            // untouched.
            fragment.billingOperations
                .pauseBilling(
                    fragment.requireContext(),
                    {
                        fragment.viewModel.emitReplacementDevice(it)
                    },
                    {},
                )
        }

        private fun openSettings(fragment: InstallationDevicesOverviewFragment, it: Device) {
            // Starts another instance of this overview flow for the given device, with the
            // fragment as the caller that receives the result.
            InstallationRouter.startInstallationDevicesOverviewForResult(
                fragment.requireContext(),
                fragment,
                it,
            )
        }

        private fun returnToHome(fragment: InstallationDevicesOverviewFragment, it: Void?) {
            // requireActivity throws if the fragment is no longer attached, so this success event
            // must arrive while the fragment is still on screen.
            val requireActivity: FragmentActivity = fragment.requireActivity()
            InstallationRouter.finishWithDeleted(requireActivity)
        }
    }
}
