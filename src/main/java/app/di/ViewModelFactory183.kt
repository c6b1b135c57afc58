/*
 * Koin factory that ignores the scope and parameters and returns a new WorkOrderViewModel on every
 * invocation.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import workorder2.WorkOrderViewModel

internal object ViewModelFactory183 : (Scope, ParametersHolder) -> WorkOrderViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): WorkOrderViewModel {
    return WorkOrderViewModel()
  }
}
