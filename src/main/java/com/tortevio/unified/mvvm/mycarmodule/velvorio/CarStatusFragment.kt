/*
 * Shows the vehicle status table and routes its view model's events. Each event opens another
 * screen, finishes the activity, asks to confirm a partner logout or sends a local broadcast about
 * a moved or replaced device. Device move and replace events arriving on the activity-scoped
 * navigation view model are forwarded to this view model. Results of the screens it starts come
 * back through onActivityResult and are mapped to view model calls by request and result code.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.mycarmodule.velvorio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.lifecycleScope
import app.device.Device
import app.device2.VehicleLoginNavigation
import app.devicemessages.InstallationRouter
import app.devicedetails.nav.DeviceDetailsNavigationViewModel
import app.devicedetails.nav.DeviceDetailsNavigationViewModel.DeviceDetailsNavigationEvent
import app.devicedetails.nav.DeviceDetailsNavigator
import app.carstatus.CarStatusNavigator
import app.carstatus.CarStatusViewModel
import app.carstatus.CarStatusViewModel.CarStatusEvent
import app.tripjournal.TripJournalLauncher
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import dialogs2.PartnerAuthDialogs
import device.info.IntentExtras
import kotlinx.coroutines.launch
import reportmenu.ReportMenuNavigation
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import partner.PartnerManager
import partnerlogin.PartnerLoginManager

class CarStatusFragment : TableDetailsFragment<CarStatusViewModel>(CarStatusViewModel::class) {

    /**
     * Both helpers are resolved from the Koin scope the first time a partner logout confirmation
     * is shown.
     */
    private val dialogHelper: PartnerAuthDialogs by lazy { getKoinScope().get<PartnerAuthDialogs>() }
    private val formatter: PartnerManager by lazy { getKoinScope().get<PartnerManager>() }

    // Shared with the hosting activity
    private val navigationViewModel: DeviceDetailsNavigationViewModel by activityViewModel()

    private fun bindViewModel() {
        // This collector and the one below run on the fragment's lifecycle scope, so they are
        // cancelled only when the fragment itself is destroyed.
        lifecycleScope.launch {
            // Replace and move events pass their device straight to this screen's view model.
            navigationViewModel.eventFlow.collect { event ->
                when (event) {
                    is DeviceDetailsNavigationEvent.DeviceDetailsOnReplaceDevice -> viewModel.onReplaceDevice(event.newDevice)
                    is DeviceDetailsNavigationEvent.EvraRiaOnMoveDevice -> viewModel.onMelreFen(event.device)
                }
            }
        }

        lifecycleScope.launch {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is CarStatusEvent.ShowEditVehicleInfoViewEvent -> {
                        // The screen-opening calls below are given this fragment, so a screen
                        // started for a result reports back to onActivityResult here.
                        InstallationRouter.startEditVehicleInfo(requireContext(), this@CarStatusFragment, event.inputDataContainer)
                    }
                    is CarStatusEvent.ShowSendTripJournalViewEvent -> {
                        TripJournalLauncher.startSelsaTix(requireContext(), this@CarStatusFragment, event.inputDataContainer)
                    }
                    is CarStatusEvent.ShowReportMenuViewEvent -> {
                        ReportMenuNavigation.openBridaVo(this@CarStatusFragment, event.inputDataContainer)
                    }
                    is CarStatusEvent.ShowDeviceDetailsViewEvent -> {
                        DeviceDetailsNavigator.startEvraRia(this@CarStatusFragment, event.inputDataContainer)
                    }
                    is CarStatusEvent.ShowDefaultActionEvent -> {
                        VehicleLoginNavigation.openVehicleLogin(requireContext(), this@CarStatusFragment)
                    }
                    is CarStatusEvent.LoginAsDriverEvent -> {
                        CarStatusNavigator.finishWithResultOne(requireActivity())
                    }
                    is CarStatusEvent.LogoutAsDriverEvent -> {
                        CarStatusNavigator.finishWithResultTwo(requireActivity())
                    }
                    is CarStatusEvent.ShowPartnerLoginViewEvent -> {
                        // The login screen takes a list of company types; here it holds just the
                        // one from the event.
                        val companyTypes = listOf(event.partnerCompanyType)
                        PartnerLoginManager.startBraroVelLogin(requireActivity(), this@CarStatusFragment, companyTypes)
                    }
                    is CarStatusEvent.ShowPartnerLogoutConfirmationMessage -> {
                        // A company type with no search hint gives an empty name in the dialog
                        // rather than null.
                        val companyName = formatter.getSearchHint(event.partnerCompanyType).orEmpty()
                        // Confirm calls the event's yes action with the same company type; cancel
                        // calls its no action.
                        dialogHelper.showLogoutConfirmation(requireContext(), companyName,
                                onConfirm = { event.yesAction(event.partnerCompanyType) },
                                onCancel = { event.noAction() })
                    }
                    is CarStatusEvent.SendDeviceReplacedNotification -> sendDeviceReplacedBroadcast(event.newDevice)
                    is CarStatusEvent.SendDeviceMovedNotification -> sendDeviceMovedBroadcast(event.device)
                }
            }
        }
    }

    private fun sendDeviceMovedBroadcast(device: Device) {
        // The broadcast stays inside this app's process, so receivers must register with
        // LocalBroadcastManager for this exact action string.
        val intent = Intent("DeviceMovedForDefaultVehicle")
        IntentExtras.putDevice(intent, device)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun sendDeviceReplacedBroadcast(device: Device) {
        val intent = Intent("DeviceReplacedForDefaultVehicle")
        IntentExtras.putDevice(intent, device)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Each branch needs both the request code and the result code to match; any other pair
            // is ignored. For request 100, result 1000 leads to onLoginAsDriver and 1001 to
            // onLogoutAsDriver.
            requestCode == 10002 && resultCode == Activity.RESULT_CANCELED -> viewModel.cancelPendingWork()
            requestCode == 200 && resultCode == 301 -> viewModel.onRefresh2()
            requestCode == 100 -> {
                when(resultCode) {
                    1000 -> viewModel.onLoginAsDriver()
                    1001 -> viewModel.onLogoutAsDriver()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The collectors start once per fragment, before the view model gets its input in
        // onViewCreated, and keep running while another screen replaces this one's view.
        bindViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        // This runs on every view creation, so returning to this screen after its view was
        // replaced sets the input and prepares the screen again.
        val inputData = CarStatusNavigator.getInputData(activity?.intent)
        viewModel.setLastUpdated(inputData)
        viewModel.prepareScreen()
    }

}
