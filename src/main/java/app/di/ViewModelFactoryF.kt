/*
 * Returns a fresh FleetFilterViewModel for every call; no parameters are read and nothing is
 * fetched from the scope.
 */
package app.di

import fleet.filter.FleetFilterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF : Function2<Scope, ParametersHolder, FleetFilterViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): FleetFilterViewModel {
        return FleetFilterViewModel()
    }
}
