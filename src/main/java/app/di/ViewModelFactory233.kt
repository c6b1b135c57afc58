/*
 * Koin factory that returns a new ToolsViewModel on each call and ignores the scope and
 * parameters.
 */
package app.di

import app.tools2.ToolsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory233 : (Scope, ParametersHolder) -> ToolsViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ToolsViewModel {
    return ToolsViewModel()
  }
}
