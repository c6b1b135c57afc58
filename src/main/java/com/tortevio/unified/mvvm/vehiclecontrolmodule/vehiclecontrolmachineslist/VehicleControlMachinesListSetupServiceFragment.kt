/*
 * Configures the shared machine list for setting up service: the view model is resolved with the
 * setup-service use case name, rows get the service category, and tapped machines carry
 * setupService.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist

import app.di.VehicleUseCaseNames
import app.fleet2.MaintenanceType
import vehicle.control.NavigationType

class VehicleControlMachinesListSetupServiceFragment : VehicleControlMachinesListFragment() {
    override val listKey: String
        get() = VehicleUseCaseNames.machinesListSetupServiceUseCaseName
    override val category: MaintenanceType
        get() = MaintenanceType.service
    override val screenType: NavigationType
        get() = NavigationType.setupService

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
