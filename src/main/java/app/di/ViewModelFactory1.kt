/*
 * Koin factory that ignores the scope and parameters and builds a new VehicleInfoViewModel on
 * every invocation.
 */
package app.di

import app.vehicle.VehicleInfoViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory1 : (Scope, ParametersHolder) -> VehicleInfoViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleInfoViewModel {
    return VehicleInfoViewModel()
  }
}
