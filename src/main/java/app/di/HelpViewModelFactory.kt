/*
 * Supplies a new HelpViewModel on each invocation, built without arguments, as a Koin-style
 * scope-and-parameters factory.
 */
package app.di

import help.HelpViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HelpViewModelFactory: (Scope, ParametersHolder) -> HelpViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): HelpViewModel {
        return HelpViewModel()
    }
}
