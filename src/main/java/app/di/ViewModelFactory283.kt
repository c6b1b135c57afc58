/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * MachinesMapViewModel each time it runs.
 */
package app.di

import driver.machines.map.MachinesMapViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory283 : (Scope, ParametersHolder) -> MachinesMapViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MachinesMapViewModel {
    return MachinesMapViewModel()
  }
}
