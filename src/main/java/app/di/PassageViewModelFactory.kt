/*
 * Builds a fresh PassageViewModel on each call, matching Koin's definition signature; the scope
 * and parameters are not read.
 */
package app.di

import app.passages.PassageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PassageViewModelFactory : (Scope, ParametersHolder) -> PassageViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PassageViewModel {
        return PassageViewModel()
    }

}
