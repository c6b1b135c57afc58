/*
 * Connects a scan screen to its view model. Once the view exists, three LiveData streams are
 * observed with this fragment as lifecycle owner: one opens tool details for each scanned result,
 * and the other two show dialogs in which every callback calls restartScanning. On resume, a
 * stored flag gates a one-time clearCache call whose callback requests camera access. A result
 * with request code 1001 and RESULT_OK is forwarded through
 * ScanToolNavigator.finishWithScanResult. Each of the three collaborators is taken lazily from the
 * Koin scope on first use.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mytoolsmodule.scantool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import app.billing.BillingOperations
import app.push.token.SettingsStorage
import app.tools.dialogs.ToolDialogs
import app.scantool.ScanToolViewModel
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import org.koin.android.ext.android.getKoinScope
import tools.ScanToolNavigator
import tools.ToolDetailsInputDataContainer
import tools.ToolNavigator

class ScanToolFragment : ScanFragment<ScanToolViewModel>(ScanToolViewModel::class) {
    val dialogManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<BillingOperations>()
    }

    private fun observeViewModel() {
        // The observers are tied to the fragment's lifecycle rather than the view's. If viewModel
        // is null, the safe calls skip all three observe calls, so nothing is observed.
        viewModel?.getToolState()?.observe(this, handleScanResult())
        viewModel?.nullResponseEvent?.observe(this, onPermissionsNeeded())
        viewModel?.notFoundEvent?.observe(this, onPermissionDenied())
    }

    val permissionManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ToolDialogs>()
    }

    val settingsStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<SettingsStorage>()
    }

    private fun startScanIfReady() {
        // This block runs only while the stored flag is true. Setting the flag to false afterwards
        // makes later resumes skip it, so the callback that starts scanning fires at most once per
        // stored flag.
        if (settingsStore.shouldDisplayInstallScanTip()) {
            setPermissionPending(false)
            dialogManager.clearCache(requireContext()) { startScanning() }
            settingsStore.setShouldDisplayInstallScanTip(false)
        }
    }

    private fun handleScanResult() = Observer<ToolDetailsInputDataContainer> { velveVelResult ->
        ToolNavigator.openToolDetails(requireContext(), this, velveVelResult)
    }

    /**
     * Of the three callbacks, only the second receives a phone number, and it calls that number
     * after restarting the scanner.
     */
    private fun onPermissionsNeeded() = Observer<Void?> {
        permissionManager.showTelvoRoNotFound(requireContext(),
                { closeScanner() },
                { phoneNumber -> closeScanner(); showPhoneNumber(phoneNumber) }, { closeScanner() })
    }

    private fun onPermissionDenied() = Observer<Void?> {
        permissionManager.showTelvoRoNotInstalled(
                requireContext(),
                { closeScanner() },
                { closeScanner() })
    }

    private fun closeScanner() = restartScanning()
    private fun startScanning() = requestCameraAccess()
    private fun showPhoneNumber(phoneNumber: String) = makePhoneCall(phoneNumber)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For any other request code or result code, nothing runs beyond the super call.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ScanToolNavigator.finishWithScanResult(requireActivity(), ToolNavigator.getToolDetailsOutput(data))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            activity?.onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // The tip check runs before super.onResume, so clearCache may be called before the base
        // class resumes.
        startScanIfReady()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
    }
}
