/*
 * Supplies Koin with an AuthenticationApi by handing the Retrofit instance resolved from the scope
 * to NetworkModule.provideAuthenticationApi, ignoring call parameters.
 */
package app.di

import app.api2.AuthenticationApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition08 : (Scope, ParametersHolder) -> AuthenticationApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AuthenticationApi = NetworkModule.provideAuthenticationApi(
        retrofit = scope.get(),
    )
}
