/*
 * Koin factory that builds a new OdometerViewModel on each call, reading nothing from the scope or
 * parameters.
 */
package app.di

import app.odometer.OdometerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory193 : (Scope, ParametersHolder) -> OdometerViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): OdometerViewModel {
    return OdometerViewModel()
  }
}
