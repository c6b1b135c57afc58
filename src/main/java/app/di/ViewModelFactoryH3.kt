/*
 * Creates a new SelectLocationViewModel each time it is invoked, without reading the scope or
 * parameter holder.
 */
package app.di

import selectlocation.SelectLocationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryH3 : Function2<Scope, ParametersHolder, SelectLocationViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): SelectLocationViewModel {
        return SelectLocationViewModel()
    }
}
