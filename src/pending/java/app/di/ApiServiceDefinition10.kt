/*
 * Builds the AuthApi without a shared Retrofit instance, passing NetworkModule.provideAuthApi a
 * session store, converter factory and call adapter factory, each resolved from the scope.
 */
package app.di

import app.api2.AuthApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition10 : (Scope, ParametersHolder) -> AuthApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AuthApi = NetworkModule.provideAuthApi(
        sessionStore = scope.get(),
        converterFactory = scope.get(),
        callAdapterFactory = scope.get(),
    )
}
