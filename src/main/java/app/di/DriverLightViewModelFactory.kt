/*
 * Builds driverlight.DriverLightViewModel for Koin with its no-argument constructor, and the scope
 * and parameters passed in go unused.
 */
package app.di

import driverlight.DriverLightViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DriverLightViewModelFactory: (Scope, ParametersHolder) -> DriverLightViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DriverLightViewModel {
        return DriverLightViewModel()
    }
}
