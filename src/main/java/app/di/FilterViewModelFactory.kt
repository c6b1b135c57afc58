/*
 * Builds a new FilterViewModel on every call, matching Koin's definition signature; scope and
 * parameters go unused.
 */
package app.di

import app.filter.FilterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FilterViewModelFactory : (Scope, ParametersHolder) -> FilterViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): FilterViewModel {
        return FilterViewModel()
    }

}
