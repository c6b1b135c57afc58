/*
 * Koin factory that builds a new ToolsMapViewModel on each call, reading nothing from the scope or
 * the parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.map.overlay.ToolsMapViewModel

internal object ViewModelFactory313 : (Scope, ParametersHolder) -> ToolsMapViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ToolsMapViewModel {
    return app.map.overlay.ToolsMapViewModel()
  }
}
