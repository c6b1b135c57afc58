package app.di

import app.galvevia.GalveViaViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Ignores scope and parameters and returns a new view model on every call.
 */
internal object ViewModelFactory163 : (Scope, ParametersHolder) -> GalveViaViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): GalveViaViewModel {
    return GalveViaViewModel()
  }
}
