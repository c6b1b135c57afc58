/*
 * Koin factory that ignores the scope and parameters and returns a new DeviceListViewModel on
 * every invocation.
 */
package app.di

import app.devices.DeviceListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory243 : (Scope, ParametersHolder) -> DeviceListViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceListViewModel {
    return DeviceListViewModel()
  }
}
