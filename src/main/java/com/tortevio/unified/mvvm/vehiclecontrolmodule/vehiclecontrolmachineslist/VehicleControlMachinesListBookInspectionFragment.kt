/*
 * Configures the shared machine list for booking inspections: the view model is resolved with the
 * book-inspection use case name, rows get the inspection category, and tapped machines carry
 * bookInspection.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist

import app.di.VehicleUseCaseNames
import app.fleet2.MaintenanceType
import vehicle.control.NavigationType

class VehicleControlMachinesListBookInspectionFragment : VehicleControlMachinesListFragment() {
    override val listKey: String
        get() = VehicleUseCaseNames.machinesListBookInspectionUseCaseName
    override val category: MaintenanceType
        get() = MaintenanceType.inspection
    override val screenType: NavigationType
        get() = NavigationType.bookInspection

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
