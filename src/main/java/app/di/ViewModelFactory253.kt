/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * DeviceCreationViewModel each time it is invoked.
 */
package app.di

import devicecreation.DeviceCreationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory253 : (Scope, ParametersHolder) -> DeviceCreationViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceCreationViewModel {
    return DeviceCreationViewModel()
  }
}
