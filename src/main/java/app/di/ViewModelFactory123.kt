/*
 * Koin factory that builds a new MachinesViewModel on each call, reading nothing from the scope or
 * parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unavailablemachines.MachinesViewModel

internal object ViewModelFactory123 : (Scope, ParametersHolder) -> MachinesViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MachinesViewModel {
    return MachinesViewModel()
  }
}
