/*
 * Creates a new VehicleInfoViewModel on every invocation, ignoring the Koin scope and any
 * parameters the caller supplies.
 */
package app.di

import app.myfleet.VehicleInfoViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE : Function2<Scope, ParametersHolder, VehicleInfoViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): VehicleInfoViewModel {
        return VehicleInfoViewModel()
    }
}
