/*
 * Hosts the inspection booking fragment and holds the InspectionViewModel it shares with it.
 * Service report and inspection book events from that model finish the screen through
 * VehicleControlNavigation.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionbook

import android.os.Bundle
import app.base.FragmentContainerActivity
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel

class VehicleControlInspectionBookActivity : FragmentContainerActivity() {

    val viewModel by viewModel<InspectionViewModel>()

    private fun observeEvents() {
        viewModel.serviceReportEvents.observe(this) {
            VehicleControlNavigation.finishInspectionReport(this)
        }

        viewModel.inspectionBookEvents.observe(this) {
            VehicleControlNavigation.finishInspectionBook(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeEvents()

        // This is skipped on recreation, where the restored fragment stays and a second one would
        // be stacked on top.
        if (savedInstanceState == null) {
            showFragment(VehicleControlInspectionBookFragment())
        }
    }
}
