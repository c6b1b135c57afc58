/*
 * Koin factory that builds a new WorkOrderFilterViewModel on each call, reading nothing from the
 * scope or the parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import workorder.WorkOrderFilterViewModel

internal object ViewModelFactory263 : (Scope, ParametersHolder) -> WorkOrderFilterViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): WorkOrderFilterViewModel {
    return WorkOrderFilterViewModel()
  }
}
