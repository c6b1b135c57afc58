package app.di

import app.fleet.machine.FleetManagerViewModel
import app.fleet2.MenuItem2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG6 : Function2<Scope, ParametersHolder, FleetManagerViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): FleetManagerViewModel {
        // Parameter 0 must be an OperationType. This when has no else, so any new OperationType
        // value needs its own branch.
        return when (it.elementAt<OperationType>(0, OperationType::class)) {
            // In operation mode a tap selects the vehicle on the map; nothing opens its trips.
            OperationType.operation -> FleetManagerViewModel(
                machineSelectionEnabled = true,
                expanded = false,
                detailNavigationEnabled = false,
                getVehicleOverviewUseCaseType = VehicleOverviewType.operation,
                moduleType = MenuItem2.operation,
            )
            // Managing the journal shows the month and opens a vehicle's trips on a tap.
            OperationType.manageJournal -> FleetManagerViewModel(
                machineSelectionEnabled = false,
                expanded = true,
                detailNavigationEnabled = true,
                getVehicleOverviewUseCaseType = VehicleOverviewType.manageJournal,
                moduleType = MenuItem2.manageJournal,
            )
        }
    }
}
