/*
 * Configures the shared machine list for setting up inspections: the view model is resolved with
 * the setup-inspection use case name, rows get the inspection category, and tapped machines carry
 * setupInspection.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist

import app.di.VehicleUseCaseNames
import app.fleet2.MaintenanceType
import vehicle.control.NavigationType

class VehicleControlMachinesListSetupInspectionFragment : VehicleControlMachinesListFragment() {
    override val listKey: String
        get() = VehicleUseCaseNames.machinesListSetupInspectionUseCaseName
    override val category: MaintenanceType
        get() = MaintenanceType.inspection
    override val screenType: NavigationType
        get() = NavigationType.setupInspection

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
