/*
 * Produces the Retrofit Converter.Factory through NetworkModule.provideConverterFactory, passing
 * it the Json instance resolved from the Koin scope; call parameters are ignored.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Converter

internal object RetrofitAdapterDefinition01 : (Scope, ParametersHolder) -> Converter.Factory {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Converter.Factory = NetworkModule.provideConverterFactory(
        json = scope.get(),
    )
}
