/*
 * Creates a new InstallationViewModel on each call, conforming to the (Scope, ParametersHolder)
 * function type of a Koin definition.
 */
package app.di

import installation.InstallationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InstallationViewModelFactory: (Scope, ParametersHolder) -> InstallationViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): InstallationViewModel {
        return InstallationViewModel()
    }
}
