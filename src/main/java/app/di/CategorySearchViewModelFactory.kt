/*
 * Creates a fresh CategorySearchViewModel on every call, matching the Koin definition shape of a
 * scope plus a parameters holder.
 */
package app.di

import categories.CategorySearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CategorySearchViewModelFactory: (Scope, ParametersHolder) -> CategorySearchViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CategorySearchViewModel {
        return CategorySearchViewModel()
    }
}
