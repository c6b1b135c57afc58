/*
 * Returns a freshly built ApiStubViewModel on each invocation; neither scope nor parameters are
 * used.
 */
package app.di

import apistub.ApiStubViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG2 : Function2<Scope, ParametersHolder, ApiStubViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ApiStubViewModel {
        return ApiStubViewModel()
    }
}
