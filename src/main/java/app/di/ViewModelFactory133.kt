/*
 * Koin factory that ignores the scope and parameters and returns a new MaintenanceReportViewModel
 * on every invocation.
 */
package app.di

import app.maintenance3.MaintenanceReportViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory133 : (Scope, ParametersHolder) -> MaintenanceReportViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MaintenanceReportViewModel {
    return MaintenanceReportViewModel()
  }
}
