/*
 * Runs a scan screen that turns view-model events into navigation or dialogs. Once the view
 * exists, observeViewModel subscribes to five view-model streams. A found tool opens registration,
 * a selected tool starts installation, and an installation state opens tool details. Not-found and
 * unavailable results show dialogs that resume scanning. On each resume, a stored flag decides
 * whether to clear the billing cache and then request camera access.
 */
package com.tortevio.unified.mvvm.toolsinstallationmodule.scanunit

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.billing.BillingOperations
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import app.tools.dialogs.ToolDialogs
import org.koin.android.ext.android.inject
import app.push.token.SettingsStorage
import toolinstallation.ToolInstallationNavigator
import scantool.ScanToolViewModel
import tools.ToolNavigator

class ScanUnitFragment : ScanFragment<ScanToolViewModel>(ScanToolViewModel::class) {

    private fun observeViewModel() {
        val scanViewModel = viewModel

        // Observers are bound to viewLifecycleOwner, so this must run after the view is created,
        // as onViewCreated does.
        scanViewModel?.installationState?.observe(viewLifecycleOwner) { toolDetailsInputDataContainer ->
            ToolNavigator.openToolDetails(requireContext(), this, toolDetailsInputDataContainer)
        }

        scanViewModel?.toolFound?.observe(viewLifecycleOwner) { telvoRo ->
            ToolNavigator.openRegisterTool(requireContext(), this, telvoRo)
        }

        scanViewModel?.selectedTool?.observe(viewLifecycleOwner) { tool ->
            ToolInstallationNavigator.startToolInstallation(requireContext(), this, tool)
        }


        // Every dialog outcome restarts scanning; the call option also dials the number it
        // receives.
        scanViewModel?.notFoundEvent?.observe(viewLifecycleOwner) {
            dialogManager.showTelvoRoNotFound(
                context = requireContext(),
                onAdd = { restartScanning() },
                onCall = { phoneNumber ->
                    restartScanning()
                    makePhoneCall(phoneNumber)
                },
                onCancel = { restartScanning() }
            )
        }

        // Confirming passes the same tool back to selectTool; cancelling resumes scanning.
        scanViewModel?.unavailableTool?.observe(viewLifecycleOwner) { telvoRo ->
            dialogManager.showReplacementTelvoRoDialog(
                requireContext(), onConfirm = {
                    scanViewModel.selectTool(telvoRo)
                },
                onCancel = {
                    restartScanning()
                }
            )
        }

    }


    val coordinator: BillingOperations by inject()

    val dialogManager: ToolDialogs by inject()


    private fun checkAndStartScan() {
        // The flag gates this block: it is cleared right after clearCache is called, so later
        // resumes skip it.
        if (scanSettings.shouldDisplayInstallScanTip()) {
            setPermissionPending(false)
            coordinator.clearCache(requireContext(), onComplete = {
                requestCameraAccess()
            })
            scanSettings.setShouldDisplayInstallScanTip(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Scanning restarts only when both codes match; any other result is ignored.
        if (requestCode == 9015 && resultCode == 10) {
            restartScanning()
        }
    }

    override fun onResume() {
        checkAndStartScan()
        super.onResume()
    }


    val scanSettings: SettingsStorage by inject()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
    }

}
