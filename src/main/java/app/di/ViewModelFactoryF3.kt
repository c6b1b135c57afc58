/*
 * Creates a new ModulesListViewModel per call, without reading parameters or resolving anything
 * from the Koin scope.
 */
package app.di

import app.modules.ModulesListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF3 : Function2<Scope, ParametersHolder, ModulesListViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ModulesListViewModel {
        return ModulesListViewModel()
    }
}
