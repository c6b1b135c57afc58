/*
 * Runs the confirmation step of a device move. onViewCreated enables the home button and menu,
 * starts collecting the view model's event flow, then binds the install-confirmation input read
 * from the arguments and sets up the screen. Each event opens a BillingOperations dialog, opens
 * the trips report, or finishes the activity with the moved device once the success dialog's
 * callback fires. Month dates returned under request code 1007 are routed by result code to the
 * end, start or report date setter.
 */
package com.tortevio.unified.mvvm.installationmodule.movedeviceconfirmation

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.billing.BillingOperations
import app.devicemessages.InstallationRouter
import app.mapping.getSerialLabel
import app.mapping.vehicleTitle
import app.movedevice.MoveDeviceConfirmationViewModel
import app.movedevice.MoveDeviceConfirmationViewModel.MoveDeviceEvent
import app.movedevice.MoveDeviceConfirmationViewModel.MoveDeviceEvent.ShowInstallDeviceDeniedMessage
import app.movedevice.MoveDeviceConfirmationViewModel.MoveDeviceEvent.ShowInstallCommonErrorMessage
import app.movedevice.MoveDeviceConfirmationViewModel.MoveDeviceEvent.ShowMoveDeviceReportTripsJournalToPartnerMessage
import app.movedevice.MoveDeviceConfirmationViewModel.MoveDeviceEvent.ShowReportPeriodView
import app.movedevice.MoveDeviceConfirmationViewModel.MoveDeviceEvent.ShowMoveDeviceReportTripsJournalMessage
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import tripsreport.TripsReportNavigation

class MoveDeviceConfirmationFragment :
        InstallDetailsFragment<MoveDeviceConfirmationViewModel>(MoveDeviceConfirmationViewModel::class) {

    val subscriptionViewModel: BillingOperations by inject()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1007 is handled; any other request code passes through with nothing
        // done.
        when (requestCode) {
            // Result of the date picker
            1007 -> {
                val monthDate = TripsReportNavigation.getMonthDate(data)
                // The result code picks the setter: for example, 2002 sends the month date to
                // onStartDateChanged, and a code other than 2001, 2002 or 2003 leaves the view
                // model untouched.
                when (resultCode) {
                    2001 -> viewModel.onEndDateChanged(monthDate)
                    2002 -> viewModel.onStartDateChanged(monthDate)
                    2003 -> viewModel.onReportDateChanged(monthDate)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun bindViewModel() {
        // lifecycleScope belongs to the fragment, not its view, so this collection is cancelled
        // when the fragment is destroyed; launch on the main-immediate dispatcher starts
        // collecting before onViewCreated continues.
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is MoveDeviceEvent.ShowMoveDeviceSuccessfulMessage -> {
                        // A null serial label or null machine descriptions are passed as empty
                        // strings; the trailing lambda finishes the activity with the device and
                        // runs only when restoreSubscriptions invokes it.
                        subscriptionViewModel.restoreSubscriptions(
                                requireContext(),
                                event.device.getSerialLabel().orEmpty(),
                                event.currentMachineDescription.orEmpty(),
                                event.newMachineDescription.orEmpty()){
                            InstallationRouter.navigator.finishWithDevice(requireActivity(), event.device)
                        }
                    }

                    is ShowReportPeriodView ->
                        TripsReportNavigation.openTripsReport(
                                requireContext(),
                                this@MoveDeviceConfirmationFragment,
                                event.inputDataContainer)

                    is ShowMoveDeviceReportTripsJournalMessage -> subscriptionViewModel.checkFeatureSupport(
                            requireContext(),
                            event.machine.vehicleTitle,
                            onSupported = { event.yesAction() },
                            null
                    )

                    is ShowMoveDeviceReportTripsJournalToPartnerMessage -> subscriptionViewModel.downgradePlan(
                            requireContext(),
                            event.partnerRepresentation,
                            onSuccess = { event.yesAction() },
                            null
                    )

                    is ShowInstallDeviceDeniedMessage -> subscriptionViewModel.startTrial(
                            requireContext(),
                            event.device?.getSerialLabel().orEmpty(),
                            null,
                            onError = { phoneNumber -> makePhoneCall(phoneNumber) })

                    is ShowInstallCommonErrorMessage -> subscriptionViewModel.purchaseItem(
                            requireContext(),
                            event.device.getSerialLabel().orEmpty(),
                            null,
                            onError = { phoneNumber -> makePhoneCall(phoneNumber) })
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        // The collector is launched before bindInputData and setupScreen, so it is already running
        // when those calls emit.
        bindViewModel()
        viewModel.bindInputData(InstallationRouter.navigator.getInstallConfirmation(arguments))
        viewModel.setupScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
