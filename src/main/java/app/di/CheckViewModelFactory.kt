/*
 * Builds a new CheckViewModel on each call, matching Koin's definition signature; the scope and
 * parameters go unused.
 */
package app.di

import dailycheck.CheckViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CheckViewModelFactory : (Scope, ParametersHolder) -> CheckViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): CheckViewModel {
        return CheckViewModel()
    }

}
