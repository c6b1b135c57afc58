/*
 * Koin-shaped definition that ignores its scope and parameters and returns a new
 * DeviceDetailsViewModel per call.
 */
package app.di

import app.devicedetails.ui.DeviceDetailsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceDetailsViewModelFactory : (Scope, ParametersHolder) -> DeviceDetailsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceDetailsViewModel =
        DeviceDetailsViewModel()
}
