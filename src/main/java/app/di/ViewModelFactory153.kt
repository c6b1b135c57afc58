/*
 * Koin factory that builds a new ToolFilterViewModel on each call, reading nothing from the scope
 * or parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tools.ToolFilterViewModel

internal object ViewModelFactory153 : (Scope, ParametersHolder) -> ToolFilterViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ToolFilterViewModel {
    return ToolFilterViewModel()
  }
}
