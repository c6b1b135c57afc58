/*
 * Koin factory that ignores the scope and parameters and returns a new
 * OdometerCalibrationViewModel on every single invocation.
 */
package app.di

import odometer.OdometerCalibrationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory3 : (Scope, ParametersHolder) -> OdometerCalibrationViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): OdometerCalibrationViewModel {
    return OdometerCalibrationViewModel()
  }
}
