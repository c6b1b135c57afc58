package app.di

import galrerio.GalreRioViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Ignores scope and parameters and returns a new view model on every call.
 */
internal object ViewModelFactory273 : (Scope, ParametersHolder) -> GalreRioViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): GalreRioViewModel {
    return GalreRioViewModel()
  }
}
