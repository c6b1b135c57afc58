/*
 * Supplies Koin with a UserApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideUserApi, ignoring call parameters.
 */
package app.di

import app.api2.UserApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition07 : (Scope, ParametersHolder) -> UserApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): UserApi = NetworkModule.provideUserApi(
        retrofit = scope.get(),
    )
}
