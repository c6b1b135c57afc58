/*
 * Shows the inspection setup form for one vehicle. It reads the machine id from the host
 * activity's intent, stores it on the view model and then initializes the view model. Two view
 * model events drive the screen: a navigate event ends setup through the navigation helper, and a
 * close event shows a missing-date dialog.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionsetup

import android.os.Bundle
import android.view.View
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.maintenance.dialogs.MaintenanceDialogs
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import inspection.VehicleMaintenanceViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class VehicleControlInspectionSetupFragment : TableDetailsFragment<VehicleMaintenanceViewModel>(
    aClass = VehicleMaintenanceViewModel::class
) {

    private val inspectionViewModel: InspectionViewModel by activityViewModel()
    val alertService: MaintenanceDialogs by inject()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
        // The intent comes from the host activity, not the fragment arguments; the id is set
        // before initialize runs.
        val ID = VehicleControlNavigation.getMachineId(activity?.intent)
        viewModel.vehicleId = ID
        viewModel.initialize()
    }

    private fun observeViewModel() {
        viewModel.getNavigateEvent().observe(viewLifecycleOwner) { navigateToNextScreen(it) }
        viewModel.getCloseEvent().observe(viewLifecycleOwner) { showAlert(it) }
    }

    companion object {
        /**
         * The step id is ignored, so every navigate event finishes setup, whatever its value.
         */
        private fun VehicleControlInspectionSetupFragment.navigateToNextScreen(stepId: Int?) {
            VehicleControlNavigation.finishInspectionSetup(requireActivity())
        }

        /**
         * The signal carries no data; each close event shows the dialog again.
         */
        private fun VehicleControlInspectionSetupFragment.showAlert(signal: Void?) {
            alertService.showMissingDate(requireContext(), null)
        }
    }
}
