/*
 * Builds a new ApiStubsViewModel on every call, distinct from the singular ApiStubViewModel;
 * inputs are ignored.
 */
package app.di

import app.apistub.ApiStubsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryH2 : Function2<Scope, ParametersHolder, ApiStubsViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ApiStubsViewModel {
        return ApiStubsViewModel()
    }
}
