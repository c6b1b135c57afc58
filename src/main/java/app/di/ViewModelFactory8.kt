/*
 * Koin factory that ignores the scope and parameters and returns a new MachineMapController on
 * every invocation.
 */
package app.di

import machinemap.MachineMapController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory8 : (Scope, ParametersHolder) -> MachineMapController {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MachineMapController {
    return MachineMapController()
  }
}
