/*
 * Builds a fresh LocationsViewModel on each call, matching Koin's definition signature; the scope
 * and parameters are not read.
 */
package app.di

import locations.LocationsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocationsViewModelFactory : (Scope, ParametersHolder) -> LocationsViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): LocationsViewModel {
        return LocationsViewModel()
    }

}
