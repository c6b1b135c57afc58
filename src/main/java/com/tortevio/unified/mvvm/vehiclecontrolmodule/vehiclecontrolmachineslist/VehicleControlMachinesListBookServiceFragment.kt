/*
 * Configures the shared machine list for booking service: the view model is resolved with the
 * book-service use case name, rows get the service category, and tapped machines carry
 * bookService.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist

import app.di.VehicleUseCaseNames
import app.fleet2.MaintenanceType
import vehicle.control.NavigationType

class VehicleControlMachinesListBookServiceFragment : VehicleControlMachinesListFragment() {
    override val listKey: String
        get() = VehicleUseCaseNames.machinesListBookServiceUseCaseName
    override val category: MaintenanceType
        get() = MaintenanceType.service
    override val screenType: NavigationType
        get() = NavigationType.bookService

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
