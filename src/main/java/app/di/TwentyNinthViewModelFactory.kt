/*
 * Produces a new OdometerCalibrationViewModel on every call with no constructor arguments, so the
 * supplied scope and parameters have no effect.
 */
package app.di

import app.calibration.OdometerCalibrationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentyNinthViewModelFactory :
    (Scope, ParametersHolder) -> OdometerCalibrationViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): OdometerCalibrationViewModel =
        OdometerCalibrationViewModel()
}
