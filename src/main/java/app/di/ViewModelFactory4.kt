/*
 * Koin factory that takes no injection parameters and returns a freshly constructed
 * RentalDriversViewModel each time it runs.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rentaldrivers.RentalDriversViewModel

internal object ViewModelFactory4 : (Scope, ParametersHolder) -> RentalDriversViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): RentalDriversViewModel {
    return RentalDriversViewModel()
  }
}
