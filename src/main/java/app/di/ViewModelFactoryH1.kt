/*
 * Creates a fresh InstallViewModel per invocation; scope and parameter holder go unused.
 */
package app.di

import app.install.InstallViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryH1 : Function2<Scope, ParametersHolder, InstallViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): InstallViewModel {
        return InstallViewModel()
    }
}
