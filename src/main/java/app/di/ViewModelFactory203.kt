/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * MachineListViewModel each time.
 */
package app.di

import machines.nearby.MachineListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory203 : (Scope, ParametersHolder) -> MachineListViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MachineListViewModel {
    return MachineListViewModel()
  }
}
