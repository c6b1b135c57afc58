/*
 * Koin factory that builds a new InspectionViewModel on each call, reading nothing from the scope
 * or parameters.
 */
package app.di

import app.inspection.InspectionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory293 : (Scope, ParametersHolder) -> InspectionViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): InspectionViewModel {
    return InspectionViewModel()
  }
}
