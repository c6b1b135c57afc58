/*
 * Returns a fresh FilterOptionsViewModel on each call, in the function shape of a Koin definition
 * taking a scope and parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import sensorsfilter.FilterOptionsViewModel

internal object FilterOptionsViewModelFactory : (Scope, ParametersHolder) -> FilterOptionsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): FilterOptionsViewModel {
        return FilterOptionsViewModel()
    }
}
