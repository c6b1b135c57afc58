/*
 * Builds a new VehicleLoginViewModel on each call; the scope and parameters it receives are not
 * consulted.
 */
package app.di

import app.device2.VehicleLoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG4 : Function2<Scope, ParametersHolder, VehicleLoginViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): VehicleLoginViewModel {
        return VehicleLoginViewModel()
    }
}
