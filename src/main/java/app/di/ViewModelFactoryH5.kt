/*
 * Creates a new VehicleMaintenanceViewModel per call, ignoring both the Koin scope and any
 * parameters in the holder.
 */
package app.di

import maintenance.VehicleMaintenanceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryH5 : Function2<Scope, ParametersHolder, VehicleMaintenanceViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): VehicleMaintenanceViewModel {
        return VehicleMaintenanceViewModel()
    }
}
