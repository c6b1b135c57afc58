/*
 * Runs the vehicle setup screen for the machine named in the host activity's intent. It responds
 * to two view model events: a saved id ends the setup flow through the navigation helper, and a
 * no-vehicle event shows the missing-date dialog. The dialog helper and the InspectionViewModel
 * are both obtained only when first read.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicesetup

import android.os.Bundle
import android.view.View
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.maintenance.dialogs.MaintenanceDialogs
import app.vehicle.setup.VehicleSetupViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

class VehicleControlServiceSetupFragment : TableDetailsFragment<VehicleSetupViewModel>(VehicleSetupViewModel::class) {

    /**
     * The dialog helper is fetched from the Koin scope on first use, and synchronized so that
     * concurrent first reads get one instance.
     */
    private val permissionLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<MaintenanceDialogs>()
    }
    val permissionRequester get() = permissionLazy.value

    // View model shared with the host activity
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        // Resolving against the activity's view model store gives the same instance that the
        // activity and its other fragments get.
        resolveViewModel(
                InspectionViewModel::class,
                requireActivity().viewModelStore,
                extras = defaultViewModelCreationExtras,
                qualifier = null,
                scope = getKoinScope(),
                parameters = null
        )
    }

    private val inspectionViewModel by viewModelLazy

    /**
     * Any saved id ends the flow, and the navigation helper finishes the activity.
     */
    private fun openSetup(vehicleId: Int?) {
        VehicleControlNavigation.finishServiceSetup(requireActivity())
    }

    /**
     * The event carries no data, so only its arrival matters, and the dialog gets no extra
     * argument.
     */
    private fun showPermissionRequest(v: Void?) {
        permissionRequester.showMissingDate(requireContext(), null)
    }

    private fun observeViewModel() {
        viewModel.savedIdEvent.observe(viewLifecycleOwner, { vehicleId ->
            openSetup(vehicleId)
        })
        viewModel.noVehicleEvent.observe(viewLifecycleOwner, { vehicleId ->
            showPermissionRequest(vehicleId)
        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()

        observeViewModel()
        // The id is read from the host activity's intent rather than the fragment arguments, and a
        // missing activity passes a null intent to the helper.
        viewModel.vehicleId = VehicleControlNavigation.getMachineId(activity?.intent)
        viewModel.start()
    }
}
