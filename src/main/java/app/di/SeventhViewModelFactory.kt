/*
 * Returns a new VehicleMaintenanceViewModel on each call; nothing from the Koin scope or the
 * parameter holder reaches the constructor.
 */
package app.di

import inspection.VehicleMaintenanceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SeventhViewModelFactory :
    (Scope, ParametersHolder) -> VehicleMaintenanceViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): VehicleMaintenanceViewModel =
        VehicleMaintenanceViewModel()
}
