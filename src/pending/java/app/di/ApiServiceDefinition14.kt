/*
 * Supplies Koin with a ToolApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideToolApi, ignoring call parameters.
 */
package app.di

import app.api2.ToolApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition14 : (Scope, ParametersHolder) -> ToolApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ToolApi = NetworkModule.provideToolApi(
        retrofit = scope.get(),
    )
}
