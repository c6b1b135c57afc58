/*
 * Koin factory that ignores the scope and any parameters and returns a new
 * ReplaceDeviceOverviewViewModel on every invocation.
 */
package app.di

import app.replacedevice.ReplaceDeviceOverviewViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory163 : (Scope, ParametersHolder) -> ReplaceDeviceOverviewViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ReplaceDeviceOverviewViewModel {
    return ReplaceDeviceOverviewViewModel()
  }
}
