/*
 * Builds driverlight.ui.DriverLightViewModel for Koin with no arguments, ignoring the scope and
 * parameters it receives.
 */
package app.di

import driverlight.ui.DriverLightViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DriverLightUiViewModelFactory: (Scope, ParametersHolder) -> DriverLightViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DriverLightViewModel {
        return DriverLightViewModel()
    }
}
