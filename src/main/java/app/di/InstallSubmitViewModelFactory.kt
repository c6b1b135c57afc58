/*
 * Builds a fresh InstallSubmitViewModel on each call, matching Koin's definition shape; the scope
 * and parameters arguments are not read.
 */
package app.di

import app.install.submit.InstallSubmitViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object InstallSubmitViewModelFactory : (Scope, ParametersHolder) -> InstallSubmitViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): InstallSubmitViewModel {
        return InstallSubmitViewModel()
    }

}
