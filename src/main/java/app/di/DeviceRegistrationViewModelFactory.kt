/*
 * Creates a DeviceRegistrationViewModel with its no-argument constructor, one new instance each
 * time this Koin-shaped factory function is invoked.
 */
package app.di

import app.devicereg.DeviceRegistrationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceRegistrationViewModelFactory: (Scope, ParametersHolder) -> DeviceRegistrationViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceRegistrationViewModel {
        return DeviceRegistrationViewModel()
    }
}
