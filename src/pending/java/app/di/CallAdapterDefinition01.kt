/*
 * Produces the Retrofit CallAdapter.Factory through NetworkModule.provideCallAdapterFactory,
 * passing it the error listeners resolved from the Koin scope; call parameters are ignored.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.CallAdapter

internal object CallAdapterDefinition01 : (Scope, ParametersHolder) -> CallAdapter.Factory {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CallAdapter.Factory = NetworkModule.provideCallAdapterFactory(
        errorListeners = scope.get(),
    )
}
