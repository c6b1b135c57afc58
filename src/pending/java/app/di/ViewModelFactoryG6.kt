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
            // In operation mode, the inspection-book flag is looked up from KoinRegistry each time
            // a view model is built.
            OperationType.operation -> FleetManagerViewModel(
                isOperation = true,
                isManageValleVel = false,
                isManageInspectionBook = KoinRegistry.locator().value(),
                vehicleOverviewType = VehicleOverviewType.operation,
                selectedItem = MenuItem2.operation,
            )
            // Managing the journal always turns on inspection-book management as well.
            OperationType.manageJournal -> FleetManagerViewModel(
                isOperation = false,
                isManageValleVel = true,
                isManageInspectionBook = true,
                vehicleOverviewType = VehicleOverviewType.manageJournal,
                selectedItem = MenuItem2.manageJournal,
            )
        }
    }
}
