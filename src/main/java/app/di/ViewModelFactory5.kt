/*
 * Koin factory that ignores the scope and parameters and returns a new ServiceReportViewModel on
 * every single invocation.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vehiclecontrol.ServiceReportViewModel

internal object ViewModelFactory5 : (Scope, ParametersHolder) -> ServiceReportViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ServiceReportViewModel {
    return ServiceReportViewModel()
  }
}
