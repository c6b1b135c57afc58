/*
 * Returns a freshly constructed ImeiCodeViewModel on every invocation, ignoring scope and
 * parameters.
 */
package app.di

import app.imei.ImeiCodeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF4 : Function2<Scope, ParametersHolder, ImeiCodeViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ImeiCodeViewModel {
        return ImeiCodeViewModel()
    }
}
