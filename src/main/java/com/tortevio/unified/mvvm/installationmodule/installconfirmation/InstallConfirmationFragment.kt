/*
 * Confirms an installation: once the view exists it enables the up button, observes the install
 * view model, applies state the router reads from the arguments, then starts the install.
 * Completion triggers a billing-state query; an error message is sent as a device code to a
 * purchase call whose callback feeds makePhoneCall.
 */
package com.tortevio.unified.mvvm.installationmodule.installconfirmation

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.billing.BillingOperations
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.install.InstallViewModel
import app.navigation.ActivityNavigation
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class InstallConfirmationFragment : InstallDetailsFragment<InstallViewModel>(InstallViewModel::class) {

    /**
     * ownerProducer scopes this one to the hosting activity as well.
     */
    private val fragmentViewModel by viewModel<DeviceInstallationViewModel>(ownerProducer = { requireActivity() })
    private val activityViewModel by activityViewModel<DeviceInstallationViewModel>()

    val helper: BillingOperations by inject()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Delegates to the activity's back handling and reports the item consumed, even with
            // no activity attached.
            android.R.id.home -> {
                (activity)?.onBackPressed();true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setHasOptionsMenu(true)

        observeViewModel()

        // Applied before startInstall, so the install runs with the state from the arguments.
        viewModel.applyInstallState(InstallationRouter.navigator.getInstallConfirmation(arguments))

        viewModel.startInstall()
    }

    private fun observeViewModel() {
        viewModel.completeSignal.observe(viewLifecycleOwner) { onConfirmRequested(it) }
        viewModel.errorMessage.observe(viewLifecycleOwner) { onDeviceCodeSelected(it) }
    }

    private fun onConfirmRequested(it: Void?) {
        // Success and failure callbacks launch the same navigation, so the next screen opens
        // whatever the billing state.
        helper.queryBillingState(requireContext(), {
            ActivityNavigation.launch(requireContext(), this)
        }, {
            ActivityNavigation.launch(requireContext(), this)
        })
    }

    private fun onDeviceCodeSelected(deviceCode: String) {
        helper.purchaseItem(requireContext(), deviceCode, null) {
            makePhoneCall(it)
        }
    }
}
