/*
 * Supplies a new VehicleStatusViewModel on each invocation; it matches the Koin definition
 * signature but reads neither argument.
 */
package app.di

import app.vehiclestatus.VehicleStatusViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SixthViewModelFactory :
    (Scope, ParametersHolder) -> VehicleStatusViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): VehicleStatusViewModel = VehicleStatusViewModel()
}
