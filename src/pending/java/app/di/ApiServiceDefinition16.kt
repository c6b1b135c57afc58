/*
 * Supplies Koin with a TicketsApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideTicketsApi, ignoring call parameters.
 */
package app.di

import app.api2.TicketsApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition16 : (Scope, ParametersHolder) -> TicketsApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TicketsApi = NetworkModule.provideTicketsApi(
        retrofit = scope.get(),
    )
}
