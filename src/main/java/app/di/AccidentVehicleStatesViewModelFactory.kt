/*
 * Function shaped as a Koin definition that ignores its scope and parameters and builds a new
 * AccidentVehicleStatesViewModel on each call.
 */
package app.di

import app.accidentvehiclestates.AccidentVehicleStatesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AccidentVehicleStatesViewModelFactory : (Scope, ParametersHolder) -> AccidentVehicleStatesViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AccidentVehicleStatesViewModel {
        return AccidentVehicleStatesViewModel()
    }

}
