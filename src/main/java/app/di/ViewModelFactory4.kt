package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import renredor.RenreDorViewModel

/**
 * Ignores scope and parameters and returns a new view model on every call.
 */
internal object ViewModelFactory4 : (Scope, ParametersHolder) -> RenreDorViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): RenreDorViewModel {
    return RenreDorViewModel()
  }
}
