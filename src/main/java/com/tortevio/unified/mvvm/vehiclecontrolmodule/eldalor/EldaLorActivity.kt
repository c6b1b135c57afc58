/*
 * Opens the service book screen on first creation and ends the service book flow through
 * VehicleControlNavigation when the inspection view model emits a report event.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.eldalor

import android.os.Bundle
import app.base.FragmentContainerActivity
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel

class EldaLorActivity : FragmentContainerActivity() {
    val viewModel: InspectionViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeEvents()
        // A recreated activity restores its state, so the fragment is only shown on a fresh start.
        if (savedInstanceState == null) {
            showFragment(VehicleControlServiceBookFragment())
        }
    }

    private fun observeEvents() {
        // The event's value is ignored, so every emission finishes the flow.
        viewModel.inspectionReportEvents.observe(this) { handleEvent() }
    }

    private fun handleEvent() {
        VehicleControlNavigation.finishServiceBook(this)
    }
}
