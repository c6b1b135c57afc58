/*
 * Creates a RegistrationViewModel with its no-argument constructor on each call, ignoring the
 * scope and the parameter holder.
 */
package app.di

import app.registration.RegistrationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NineteenthViewModelFactory :
    (Scope, ParametersHolder) -> RegistrationViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): RegistrationViewModel = RegistrationViewModel()
}
