/*
 * Builds a fresh PassageDetailsViewModel on each call, matching Koin's definition shape; the scope
 * and parameters arguments are not read.
 */
package app.di

import app.passage.PassageDetailsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PassageDetailsViewModelFactory : (Scope, ParametersHolder) -> PassageDetailsViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PassageDetailsViewModel {
        return PassageDetailsViewModel()
    }

}
