/*
 * Runs the device-installation scan screen: ScanFragment does the scanning, and
 * DeviceShelfViewModel decides what each result means and reports it through many LiveData
 * streams. observeViewModel, run once per view in onViewCreated, binds each stream to a companion
 * handler that opens a dialog, starts another screen or calls the AppNavigator set through
 * setListener. Most dialog callbacks pass the user's choice back into the view model, and many of
 * them call refreshDevices. Results from launched screens come back through onActivityResult,
 * which turns request and result codes into view model calls or back navigation. onResume runs a
 * one-time camera-access prompt that a SettingsStorage flag controls.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.installationmodule.installscandevice

import android.content.Intent
import android.os.Bundle
import android.view.View

import app.beacon.BeaconDialogs
import app.billing.BillingOperations
import app.device.Device
import app.devicemessages.AssignDriverIdBeaconMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulAssignMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulUnassignMessageDataContainer
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.devicemessages.InstallationDeviceForOtherCompanyMessageDataContainer
import app.devicemessages.InstallationRouter
import app.devicemessages.MoveDeviceWithBraroVelDataContainer
import app.devicemessages.MoveDeviceWithPersonalUsageDataContainer
import app.dialogs.VehicleLoginDialogs
import app.driveridusers.DriverIdUsersInputContainer
import app.driveridusers.DriverIdUsersLauncher
import app.fleet2.Machine
import app.mapping.nameSummary
import app.model5.Beacon
import app.navigation2.AppNavigator
import app.navigation2.DeviceShelfViewModel
import app.push.token.SettingsStorage
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import org.koin.android.ext.android.getKoinScope
import tools.ToolDetailsInputDataContainer
import tools.ToolNavigator

/**
 * Open so it can be subclassed; ScanFragment is given DeviceShelfViewModel::class and supplies the
 * viewModel property that every handler below reads.
 */
open class InstallScanDeviceFragment : ScanFragment<DeviceShelfViewModel>(DeviceShelfViewModel::class) {

    /**
     * Every use goes through ?., so while no navigator is set, navigation requests from the view
     * model and from onActivityResult are silently skipped.
     */
    private var listener: AppNavigator? = null

    /**
     * Each dependency is resolved from the fragment's Koin scope on first access only;
     * SYNCHRONIZED makes concurrent first reads share one resolution.
     */
    val vehicleLoginDialogs: VehicleLoginDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    val beaconDialogs: BeaconDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Serves most of the dialogs below; each call takes a Context plus callback lambdas that route
     * the user's choice back into the view model.
     */
    val scanDialogs: BillingOperations by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Holds the flag that decides whether prepareScan shows its prompt.
     */
    val settingsStorage: SettingsStorage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Acts only while the tip flag is set, so the prompt appears once until something sets the
     * flag back to true.
     */
    private fun prepareScan() {
        if (settingsStorage.shouldDisplayInstallScanTip()) {
            setPermissionPending(false)
            // Camera access is requested only from inside the clearCache callback, so it follows
            // whatever that call shows or does first.
            scanDialogs.clearCache(requireContext()) {
                requestCameraAccess()
            }
            // The flag is cleared right after clearCache is called, not inside its callback, so
            // leaving the screen before the callback runs still counts as shown.
            settingsStorage.setShouldDisplayInstallScanTip(false)
        }
    }

    /**
     * Passing null detaches the navigator; the fragment keeps a strong reference to whatever is
     * set until then.
     */
    fun setListener(listener: AppNavigator?) {
        this.listener = listener
    }

	/**
	 * Every observer uses the view's lifecycle owner, and every handler is a companion
	 * function that takes the fragment explicitly. Events typed Void? carry no payload; only the
	 * emission matters.
	 */
	private fun observeViewModel() {
		// Must run after the view exists: reading viewLifecycleOwner earlier throws, and tying
		// observers to it removes them when the view is destroyed, so a recreated view does not
		// get duplicate observers.
		viewModel.errors.observe(viewLifecycleOwner) { showError(this, it) }
		viewModel.dialogRequests.observe(viewLifecycleOwner) { openFilePicker(this, it) }
		viewModel.deviceEvents.observe(viewLifecycleOwner) { notifyDeviceChanged(this, it) }
		viewModel.driverIdEvents.observe(viewLifecycleOwner) { notifyStatusChanged(this, it) }
		viewModel.driverIdResults.observe(viewLifecycleOwner) { notifyProgressChanged(this, it) }
		viewModel.refreshEvents.observe(viewLifecycleOwner) { notifyScanStarted(this, it) }
		viewModel.installationEvents.observe(viewLifecycleOwner) { showPairingDialog(this, it) }
		viewModel.devicePrimary.observe(viewLifecycleOwner) { showDeviceInfo(this, it) }
		viewModel.installedDevices.observe(viewLifecycleOwner) { showDeviceOptions(this, it) }
		viewModel.installationDevices.observe(viewLifecycleOwner) { showConfirmDialog(this, it) }
		viewModel.replacementChoices.observe(viewLifecycleOwner) { showMessage(this, it) }
		viewModel.replacementNotices.observe(viewLifecycleOwner) { showInputDialog(this, it) }
		viewModel.shelfedEvents.observe(viewLifecycleOwner) { showLoading(this, it) }
		viewModel.emptyEvents.observe(viewLifecycleOwner) { showConnectDialog(this, it) }
		viewModel.noServiceEvents.observe(viewLifecycleOwner) { showDisconnectDialog(this, it) }
		viewModel.forbiddenEvents.observe(viewLifecycleOwner) { showPasswordDialog(this, it) }
		viewModel.shelfCheckEvents.observe(viewLifecycleOwner) { showCancelDialog(this, it) }
		viewModel.otherDevices.observe(viewLifecycleOwner) { showRetryDialog(this, it) }
		viewModel.activeEvents.observe(viewLifecycleOwner) { handleError(this, it) }
		viewModel.pendingEvents.observe(viewLifecycleOwner) { showSelectionDialog(this, it) }
		viewModel.otherEvents.observe(viewLifecycleOwner) { showSearchDialog(this, it) }
		viewModel.fallbackEvents.observe(viewLifecycleOwner) { showSummaryDialog(this, it) }
		viewModel.matchedEvents.observe(viewLifecycleOwner) { showWarningDialog(this, it) }
		viewModel.unmatchedEvents.observe(viewLifecycleOwner) { showNameDialog(this, it) }
		viewModel.matchedDriverEvents.observe(viewLifecycleOwner) { showProgressDialog(this, it) }
		viewModel.unmatchedDriverEvents.observe(viewLifecycleOwner) { showStatusDialog(this, it) }
		viewModel.inServiceDevices.observe(viewLifecycleOwner) { showRemoveConfirm(this, it) }
		viewModel.machineEvents.observe(viewLifecycleOwner) { showMachineDialog(this, it) }
		viewModel.machineSelections.observe(viewLifecycleOwner) { showMachineInfo(this, it) }
		// Launches the driver ID users list with this fragment as caller; onActivityResult reads
		// the picked user back through the same launcher class.
		viewModel.draviTra.observe(viewLifecycleOwner) { showQrCode(this, it) }
		viewModel.replacementDevices.observe(viewLifecycleOwner) { showPickerDialog(this, it) }
		viewModel.serverSelections.observe(viewLifecycleOwner) { showErrorDialog(this, it) }
		viewModel.multipleServerEvents.observe(viewLifecycleOwner) { showHelpDialog(this, it) }
		viewModel.reloadEvents.observe(viewLifecycleOwner) { finishScan(this, it) }
    }

    /**
     * super is called first so the base class and child fragments still receive results; request
     * codes not listed below are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            // Driver ID user chosen from the users list
            39110 -> {
                // Only result code 39111 confirms a user; any other result, including a cancel,
                // leaves the view model untouched.
                if (resultCode == 39111) {
                    val driverIdUser = DriverIdUsersLauncher.getDriverIdUser(intent)
                    viewModel.confirmDriverId(driverIdUser)
                }
            }
            10003 -> {
				// Devices are refreshed only for result code 10; other results for this request do
				// nothing.
				if (resultCode == 10) {
					viewModel.refreshDevices()
				}
            }
            10002 -> {
                // Navigates back for any result code, including a cancel.
                listener?.navigateBack(this)
            }
        }
    }

    override fun onResume() {
        // Runs on every resume, but prepareScan does nothing once its flag has been cleared.
        prepareScan()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached here rather than in onCreate because they are bound to the view's
        // lifecycle.
        observeViewModel()
    }

	/**
	 * Being private members of the companion, these handlers are reachable only from the enclosing
	 * fragment, which passes itself in each time.
	 */
	companion object {
		private fun showError(fragment: InstallScanDeviceFragment, throwable: Throwable) {
			// With no attached activity the error is dropped; otherwise errorHandler shows it and
			// its retry callback refreshes the device list.
			fragment.activity?.let { activity ->
				fragment.errorHandler.handleError(activity, throwable) { fragment.viewModel.refreshDevices() }
			}
		}

		private fun showPairingDialog(fragment: InstallScanDeviceFragment, data: ToolDetailsInputDataContainer) {
			ToolNavigator.openToolDetails(fragment.requireContext(), fragment, data)
		}

		private fun showDeviceInfo(fragment: InstallScanDeviceFragment, device: Device) {
			ToolNavigator.openRegisterTool(fragment.requireContext(), fragment, null, device.deviceId)
		}

		private fun showDeviceOptions(fragment: InstallScanDeviceFragment, device: Device) {
			// The machine summary may be null; the three callbacks open the device dialog, mark
			// the device as shelfed, or refresh the device list.
			fragment.scanDialogs.finalizeOrder(
				fragment.requireContext(),
				device.machine?.nameSummary,
				{ fragment.viewModel.openDialog(device) },
				{ fragment.viewModel.notifyShelfed(device) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showConfirmDialog(fragment: InstallScanDeviceFragment, device: Device) {
			fragment.scanDialogs.startRestore(
				fragment.requireContext(),
				device.machine?.nameSummary,
				{ fragment.viewModel.openDialog(device) },
				{ fragment.viewModel.routeDevice(device) },
				{
					// The third choice opens a second dialog, whose first callback updates the
					// device's machine and whose other two refresh.
					fragment.scanDialogs.reportError(
						fragment.requireContext(),
						{ fragment.viewModel.updateMachine(device) },
						{ fragment.viewModel.refreshDevices() },
						{ fragment.viewModel.refreshDevices() }
					)
				},
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showMessage(fragment: InstallScanDeviceFragment, data: MoveDeviceWithBraroVelDataContainer) {
			// A missing machine description is shown as an empty string; both callbacks only
			// refresh.
			fragment.scanDialogs.consumePurchases(
				fragment.requireContext(),
				data.machineDescription ?: "",
				data.partnerTypes,
				{ fragment.viewModel.refreshDevices() },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showInputDialog(fragment: InstallScanDeviceFragment, data: MoveDeviceWithPersonalUsageDataContainer) {
			// Missing description or driver name become empty strings; the first callback emits
			// the container's device back into the view model.
			fragment.scanDialogs.acknowledgePurchase(
				fragment.requireContext(),
				data.machineDescription ?: "",
				data.driverName ?: "",
				{ fragment.viewModel.emitDevice(data.device) },
				{ fragment.viewModel.refreshDevices() },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		/**
		 * Void? events carry nothing, so the dialog needs only the Context; the first callback
		 * emits a refresh event and the others refresh the devices.
		 */
		private fun showLoading(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			fragment.scanDialogs.acknowledgeSubscription(
				fragment.requireContext(),
				{ fragment.viewModel.emitRefresh() },
				{ fragment.viewModel.refreshDevices() },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showConnectDialog(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			// The second callback receives a phone number from the dialog and hands it to
			// makePhoneCall; the others refresh.
			fragment.scanDialogs.launchPurchaseFlow(
				fragment.requireContext(),
				{ fragment.viewModel.refreshDevices() },
				{ phone -> fragment.makePhoneCall(phone) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showDisconnectDialog(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			fragment.scanDialogs.checkEntitlement(
				fragment.requireContext(),
				{ fragment.viewModel.refreshDevices() },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showPasswordDialog(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			// Same callback shape as showConnectDialog: refresh, place a call with the supplied
			// number, refresh.
			fragment.scanDialogs.handleResult(
				fragment.requireContext(),
				{ fragment.viewModel.refreshDevices() },
				{ phone -> fragment.makePhoneCall(phone) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun openFilePicker(fragment: InstallScanDeviceFragment, data: EditVehicleInfoInputDataContainer) {
			// activity may be null here, unlike the requireContext calls elsewhere, which throw
			// when the fragment is detached.
			InstallationRouter.navigator.startEditVehicleInfo(fragment.activity, fragment, data)
		}

		private fun showCancelDialog(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			fragment.scanDialogs.observePurchaseUpdates(
				fragment.requireContext(),
				{ fragment.viewModel.refreshDevices() },
				{ phone -> fragment.makePhoneCall(phone) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showRetryDialog(fragment: InstallScanDeviceFragment, device: Device) {
			// Shows the machine's description rather than its nameSummary; null is passed through
			// unchanged.
			fragment.scanDialogs.queryPurchaseHistory(
				fragment.requireContext(),
				device.machine?.description,
				{ fragment.viewModel.refreshDevices() },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun handleError(fragment: InstallScanDeviceFragment, data: AssignDriverIdBeaconMessageDataContainer) {
			// Confirming applies the scanned beacon's driver ID; the other path refreshes.
			fragment.beaconDialogs.showAlreadyAssignedToMe(
				fragment.requireContext(),
				{ fragment.viewModel.applyDriverId(data.driverIdBeacon) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showSelectionDialog(fragment: InstallScanDeviceFragment, data: AssignDriverIdBeaconMessageDataContainer) {
			// The current owner's name is shown, empty if the beacon has no user; the callbacks
			// apply the fallback assignment, match the beacon to the container's device, or
			// refresh.
			fragment.beaconDialogs.showAssignConflictDialog(
				fragment.requireContext(),
				data.driverIdBeacon.user?.name ?: "",
				{ fragment.viewModel.applyDriverIdFallback(data.driverIdBeacon) },
				{ fragment.viewModel.matchDriverIdBeacon(data.device, data.driverIdBeacon) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showSearchDialog(fragment: InstallScanDeviceFragment, data: AssignDriverIdBeaconMessageDataContainer) {
			fragment.beaconDialogs.showAlreadyAssignedError(
				fragment.requireContext(),
				data.driverIdBeacon.user?.name ?: "",
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showSummaryDialog(fragment: InstallScanDeviceFragment, data: AssignDriverIdBeaconMessageDataContainer) {
			// The boolean between the callbacks decides whether the dialog offers assigning to
			// another user, which calls matchDriverIdFromBeacon with the device and beacon.
			fragment.beaconDialogs.showAssignConfirmation(
				fragment.requireContext(),
				{ fragment.viewModel.verifyDriverIdBeacon(data.driverIdBeacon) },
				data.shouldDisplayAssignToOtherUserAction,
				{ fragment.viewModel.matchDriverIdFromBeacon(data.device, data.driverIdBeacon) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showWarningDialog(fragment: InstallScanDeviceFragment, data: DriverIdBeaconSuccessfulAssignMessageDataContainer) {
			// Success dialogs take a single callback, which passes the beacon back to the view
			// model; no refresh path is offered.
			fragment.beaconDialogs.showAssignedSuccessfully(
				fragment.requireContext(),
				{ fragment.viewModel.requestDriverId(data.driverIdBeacon) }
			)
		}

		private fun showNameDialog(fragment: InstallScanDeviceFragment, data: DriverIdBeaconSuccessfulAssignMessageDataContainer) {
			fragment.beaconDialogs.showAssignedToOtherSuccess(
				fragment.requireContext(),
				data.userName ?: "",
				{ fragment.viewModel.requestDriverIdFallback(data.driverIdBeacon) }
			)
		}

		private fun showProgressDialog(fragment: InstallScanDeviceFragment, data: DriverIdBeaconSuccessfulUnassignMessageDataContainer) {
			fragment.beaconDialogs.showUnassignedFromMine(
				fragment.requireContext(),
				{ fragment.viewModel.selectDriverId(data.driverIdBeacon) }
			)
		}

		private fun showStatusDialog(fragment: InstallScanDeviceFragment, data: DriverIdBeaconSuccessfulUnassignMessageDataContainer) {
			fragment.beaconDialogs.showUnassignedFromOther(
				fragment.requireContext(),
				data.userName ?: "",
				{ fragment.viewModel.selectDriverIdFallback(data.driverIdBeacon) }
			)
		}

		private fun showRemoveConfirm(fragment: InstallScanDeviceFragment, device: Device) {
			// Confirming asks the view model to offer a replacement for this device; the other
			// path refreshes.
			fragment.scanDialogs.queryBillingState(
				fragment.requireContext(),
				{ fragment.viewModel.offerReplacement(device) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showMachineDialog(fragment: InstallScanDeviceFragment, machine: Machine?) {
			// A null machine gives a null summary; the first callback passes the machine on with
			// !!, and the second calls refreshAfterSignIn instead of refreshDevices.
			fragment.scanDialogs.retryPurchase(
				fragment.requireContext(),
				machine?.nameSummary,
				{ fragment.viewModel.submitMachineSelection(machine!!) },
				{ fragment.viewModel.refreshAfterSignIn() }
			)
		}

		private fun showMachineInfo(fragment: InstallScanDeviceFragment, machine: Machine?) {
			// The second callback is empty, so declining closes the dialog with no view model
			// call.
			fragment.vehicleLoginDialogs.showSetAsDriverConfirmation(
				fragment.requireContext(),
				machine?.nameSummary ?: "",
				{ fragment.viewModel.refreshMachine(machine!!) },
				{}
			)
		}

		private fun showQrCode(fragment: InstallScanDeviceFragment, data: DriverIdUsersInputContainer) {
			DriverIdUsersLauncher.launch(fragment.requireContext(), fragment, data)
		}

		private fun showPickerDialog(fragment: InstallScanDeviceFragment, device: Device) {
			// Opens the installation devices overview for a result, with this fragment as caller
			// and the device as input.
			InstallationRouter.navigator.startInstallationDevicesOverviewForResult(fragment.requireContext(), fragment, device)
		}

		private fun showErrorDialog(fragment: InstallScanDeviceFragment, data: InstallationDeviceForOtherCompanyMessageDataContainer) {
			// Confirming registers the device with the code and server carried by the container.
			fragment.scanDialogs.claimReward(
				fragment.requireContext(),
				{ fragment.viewModel.registerDevice(data.deviceCode, data.deviceServer) },
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun showHelpDialog(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			fragment.scanDialogs.resumeBilling(
				fragment.requireContext(),
				{ fragment.viewModel.refreshDevices() }
			)
		}

		private fun finishScan(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			// restartScanning comes from ScanFragment and starts scanning again after the view
			// model asks for a reload.
			fragment.restartScanning()
		}

		private fun notifyDeviceChanged(fragment: InstallScanDeviceFragment, device: Device?) {
			// A null payload or an unset listener both result in no navigation.
			device?.let { fragment.listener?.showDevice(fragment, it) }
		}

		private fun notifyStatusChanged(fragment: InstallScanDeviceFragment, beacon: Beacon?) {
			beacon?.let { fragment.listener?.showBeacon(fragment, it) }
		}

		private fun notifyProgressChanged(fragment: InstallScanDeviceFragment, beacon: Beacon?) {
			beacon?.let { fragment.listener?.showBeaconDetails(fragment, it) }
		}

		private fun notifyScanStarted(fragment: InstallScanDeviceFragment, @Suppress("UNUSED_PARAMETER") unit: Void?) {
			// Pops this fragment off the back stack through the navigator; nothing happens when no
			// listener is set.
			fragment.listener?.popBackStack(fragment)
		}
	}
}
