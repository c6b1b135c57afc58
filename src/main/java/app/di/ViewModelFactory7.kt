/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * RefuelingScanConfirmationViewModel each time it is invoked by the container.
 */
package app.di

import app.refueling3.RefuelingScanConfirmationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory7 : (Scope, ParametersHolder) -> RefuelingScanConfirmationViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): RefuelingScanConfirmationViewModel {
    return RefuelingScanConfirmationViewModel()
  }
}
