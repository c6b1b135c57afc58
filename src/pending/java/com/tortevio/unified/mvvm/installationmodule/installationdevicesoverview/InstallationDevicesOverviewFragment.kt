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
import app.devicemessages.MelreFenWithBraroVelDataContainer
import app.devicemessages.MelreFenWithPersonalUsageDataContainer
import app.devicemessages.ReplaceDeviceDataContainer
import app.galvevia.GalveViaViewModel
import app.dravitra.DraviTraInputContainer
import app.dravitra.DraviTraLauncher
import mapping.getSerialLabel
import mapping.nameSummary
import mapping.vehicleTitle
import app.model5.DriverProfile
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import tools.ToolDetailsInputDataContainer
import tools.ToolNavigator

/**
 * Overview screen for device replacement. It maps each event from the GalveViaViewModel to a
 * dialog, a screen launch or a reload. User choices are passed back to the same view model.
 */
class InstallationDevicesOverviewFragment :
    DevicesOverviewFragment<GalveViaViewModel>(GalveViaViewModel::class) {
    /**
     * Scoped to the host activity, so it outlives this fragment and is shared with anything else
     * in that activity that asks for the same type.
     */
    private val viewModel: DeviceInstallationViewModel by activityViewModel()
    /**
     * Resolved from the Koin scope on first access, not at construction. Every dialog helper below
     * reaches it through getDialogHelper().
     */
    private val deviceActionsHelper: BeaconDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<BeaconDialogs>()
    }

    /**
     * The base observers are registered first. Each observer below uses the fragment itself as
     * lifecycle owner, so it stays active until the fragment is destroyed, not just while the view
     * exists.
     */
    override fun bindViewModelObservers() {
        super.bindViewModelObservers()
        getViewModel<GalveViaViewModel>()
            .getOpenDeviceEvent()
            .observe(this) { navigateToInputData(this, it) }
        getViewModel<GalveViaViewModel>().getShowDeviceEvent()
            .observe(this) { openDevice(this, it) }
        getViewModel<GalveViaViewModel>().getInstallationEvent()
            .observe(this) { startDeviceActivity(this, it) }
        getViewModel<GalveViaViewModel>().getPendingDeviceEvent()
            .observe(this) { openDeviceDetails(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceDeviceEvent()
            .observe(this) { showRemoveDeviceDialog(this, it) }
        getViewModel<GalveViaViewModel>().getReplacementDeviceEvent()
            .observe(this) { openSettings(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceSuccessEvent()
            .observe(this) { returnToHome(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceDeviceEventOld()
            .observe(this) { showDeviceActions(this, it) }
        getViewModel<GalveViaViewModel>().getShelfEvent()
            .observe(this) { showMessage(this, it) }
        getViewModel<GalveViaViewModel>().getShelfConfirmEvent()
            .observe(this) { showTitledDialog(this, it) }

        getViewModel<GalveViaViewModel>().getOfflineEvent()
            .observe(this) { showConfirmation(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceConfirmEvent()
            .observe(this) { showDeviceDetails(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceSucceededEvent()
            .observe(this) { showDeleteDialog(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceFailedEvent()
            .observe(this) { showEditDialog(this, it) }
        getViewModel<GalveViaViewModel>().getDriverIdSucceededEvent()
            .observe(this) { showInfoDialog(this, it) }
        getViewModel<GalveViaViewModel>().getDriverIdFailedEvent()
            .observe(this) { showToast(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceDifferentDriverEvent()
            .observe(this) { showSpinner(this, it) }
        getViewModel<GalveViaViewModel>().getReplaceSameDriverEvent()
            .observe(this) { showStatusMessage(this, it) }
        getViewModel<GalveViaViewModel>().getDriverIdSubmitEvent()
            .observe(this) { openDeviceCheck(this, it) }
    }

    fun getDialogHelper(): BeaconDialogs {
        return deviceActionsHelper
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // super runs for every result, including codes handled here, so the base class also sees
        // them.
        super.onActivityResult(requestCode, resultCode, data)
        // For both tool screens, a reload happens only on RESULT_OK with a non-null output.
        // Cancelling, or OK without a payload, leaves the list as it is.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && ToolNavigator.getToolDetailsOutput(data) != null) {
                getViewModel<GalveViaViewModel>().reload();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK && ToolNavigator.getRegisterTelvoRo(data) != null) {
                getViewModel<GalveViaViewModel>().reload();
            }
        } else if (requestCode == 39110) {
            // Only this result code forwards a profile. The profile may be null and is passed on
            // unchanged. Other result codes for this request are ignored.
            if (resultCode == 39111) {
                val driverProfile: DriverProfile? = DraviTraLauncher.getDriverIdUser(data);
                getViewModel<GalveViaViewModel>().onDriverIdSaveResult(driverProfile);
            }
        } else if (requestCode == 10003
            && resultCode == 10
        ) {
            getViewModel<GalveViaViewModel>().reload();
        }
    }

    /**
     * Static helpers take the fragment explicitly. Callbacks look up the view model when the user
     * acts, not when the dialog is built.
     */
    companion object {
        private fun showDeviceActions(
            fragment: InstallationDevicesOverviewFragment,
            it: Device,
        ) {
            // The name is null when the device has no machine. The third action opens a second
            // dialog, and only its confirmation calls onReplaceDeviceSelected.
            fragment.getDeviceDialogs().startRestore(
                fragment.requireContext(),
                it.getMachine()?.let(::nameSummary),
                {
                    fragment.getViewModel<GalveViaViewModel>().openDeviceDetails(it)
                },
                {
                    fragment.getViewModel<GalveViaViewModel>().routeDeviceForReplace(it)
                },
                {
                    fragment.getDeviceDialogs()
                        .reportError(
                            fragment.requireContext(),
                            {
                                fragment.getViewModel<GalveViaViewModel>()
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
            container: MelreFenWithBraroVelDataContainer,
        ) {
            fragment.getDeviceDialogs()
                .consumePurchases(
                    fragment.requireContext(),
                    container.getMachineDescription().orEmpty(),
                    container.getPartnerTypes(),
                    null,
                    null,
                )
        }

        private fun showTitledDialog(
            fragment: InstallationDevicesOverviewFragment,
            container: MelreFenWithPersonalUsageDataContainer,
        ) {
            fragment.getDeviceDialogs()
                .acknowledgePurchase(
                    fragment.requireContext(),
                    container.getMachineDescription().orEmpty(),
                    container.getDriverName().orEmpty(),
                    {
                        // The device is read from the container when the user confirms, so removal
                        // targets the device this event was raised for.
                        fragment.getViewModel<GalveViaViewModel>()
                            .requestDeviceRemoval(container.getDevice())
                    },
                    null,
                    null,
                )
        }

        /**
         * The event carries no payload. The dialog is shown on every emission.
         */
        private fun showConfirmation(
            fragment: InstallationDevicesOverviewFragment,
            event: Void?,
        ) {
            fragment.getDeviceDialogs().launchPurchaseFlow(
                fragment.requireContext(),
                null,
                {
                    // The dialog supplies the value passed to makePhoneCall.
                    fragment.makePhoneCall(it)
                },
                null,
            )
        }

        private fun showDeviceDetails(
            fragment: InstallationDevicesOverviewFragment,
            container: ReplaceDeviceDataContainer,
        ) {
            fragment.getDeviceDialogs().startConnection(
                fragment.requireContext(),
                getSerialLabel(container.getCurrentDevice()).orEmpty(),
                getSerialLabel(container.getReplacementDevice()).orEmpty(),
                container.getCurrentDevice().getMachine()?.let(::vehicleTitle).orEmpty(),
                {
                    // Both devices come from the same container, so the pair confirmed is exactly
                    // the pair that was shown.
                    fragment.getViewModel<GalveViaViewModel>()
                        .confirmDeviceReplacement(container.getCurrentDevice(), container.getReplacementDevice())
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
            // Empty when the beacon has no driver identities or no name.
            val name: String =
                container.getDriverIdBeacon().getDriverIdentities()?.getName() ?: ""
            val onLocate =
                {
                    fragment.getViewModel<GalveViaViewModel>()
                        .onDriverIdBeaconSelected(container.getDriverIdBeacon())
                }
            // Despite its name, this callback links the beacon to the device.
            val onRemove =
                {
                    fragment.getViewModel<GalveViaViewModel>()
                        .linkDeviceDriverId(container.getDevice(), container.getDriverIdBeacon())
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
                    fragment.getViewModel<GalveViaViewModel>()
                        .saveDriverIdBeacon(container.getDriverIdBeacon())
                }
            // Controls whether the dialog offers the assign-to-other-user action alongside the
            // plain assign.
            val onlyShow: Boolean = container.getShouldDisplayAssignToOtherUserAction()
            val onAssignToOthers =
                {
                    fragment.getViewModel<GalveViaViewModel>()
                        .linkDriverIdBeacon(container.getDevice(), container.getDriverIdBeacon())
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
            // An unknown user name is shown as an empty string.
            val userName: String =
                container.getUserName() ?: ""
            dialogHelper.showAssignedToOtherSuccess(context, userName, null)
        }

        private fun navigateToInputData(
            fragment: InstallationDevicesOverviewFragment,
            inputDataContainer: EditVehicleInfoInputDataContainer,
        ) {
            InstallationRouter.startEditVehicleInfo(
                fragment.getActivity(),
                fragment,
                inputDataContainer,
            )
        }

        private fun showSpinner(
            fragment: InstallationDevicesOverviewFragment,
            container: DriverIdBeaconSuccessfulUnassignMessageDataContainer,
        ) {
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
            // An unknown user name is shown as an empty string.
            val userName: String =
                container.getUserName() ?: ""
            dialogHelper.showUnassignedFromOther(context, userName, null)
        }

        private fun openDeviceCheck(
            fragment: InstallationDevicesOverviewFragment,
            inputContainer: DraviTraInputContainer,
        ) {
            fragment.getDevicesViewModel().getSearchPlaceholder()
            DraviTraLauncher.Companion.launch(fragment.requireContext(), fragment, inputContainer)
        }

        private fun openDevice(fragment: InstallationDevicesOverviewFragment, device: Device?) {
            // A null device emission is ignored, and nothing is launched.
            if (device != null) {
                InstallationRouter.startInstallStatus(fragment.getActivity(), fragment, device);
            }
        }

        private fun startDeviceActivity(fragment: InstallationDevicesOverviewFragment, inputContainer: ToolDetailsInputDataContainer) {
            ToolNavigator.Companion.openToolDetails(fragment.requireContext(), fragment, inputContainer);
        }

        private fun openDeviceDetails(fragment: InstallationDevicesOverviewFragment, it: Device) {
            // Only the device id is passed to the register-tool screen, with null for its third
            // argument.
            ToolNavigator.Companion.openRegisterTool(fragment.requireContext(), fragment, null, it.getDeviceId());
        }

        private fun showRemoveDeviceDialog(fragment: InstallationDevicesOverviewFragment, it: Device) {
            // The second callback is a no-op, so dismissing leaves the state unchanged. Only the
            // confirm path emits the replacement device.
            fragment.getDeviceDialogs()
                .pauseBilling(
                    fragment.requireContext(),
                    {
                        fragment.getViewModel<GalveViaViewModel>().emitReplacementDevice(it)
                    },
                    {},
                )
        }

        private fun openSettings(fragment: InstallationDevicesOverviewFragment, it: Device) {
            InstallationRouter.startInstallationDevicesOverviewForResult(
                fragment.requireContext(),
                fragment,
                it,
            )
        }

        /**
         * The event carries no payload. The host activity is always finished through the router,
         * regardless of the value.
         */
        private fun returnToHome(fragment: InstallationDevicesOverviewFragment, it: Void?) {
            val requireActivity: FragmentActivity = fragment.requireActivity()
            InstallationRouter.finishWithDeleted(requireActivity)
        }
    }
}
