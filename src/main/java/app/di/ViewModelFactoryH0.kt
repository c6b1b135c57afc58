/*
 * Returns a new RegisterToolViewModel for every call, ignoring the scope and any injection
 * parameters.
 */
package app.di

import tool.register.RegisterToolViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryH0 : Function2<Scope, ParametersHolder, RegisterToolViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): RegisterToolViewModel {
        return RegisterToolViewModel()
    }
}
