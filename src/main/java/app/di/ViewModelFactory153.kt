package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tools.JaldaLorViewModel

/**
 * Ignores scope and parameters and returns a new view model on every call.
 */
internal object ViewModelFactory153 : (Scope, ParametersHolder) -> JaldaLorViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): JaldaLorViewModel {
    return JaldaLorViewModel()
  }
}
