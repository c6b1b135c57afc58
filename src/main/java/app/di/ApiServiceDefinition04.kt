/*
 * Supplies Koin with a DocsService by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideDocApi, ignoring call parameters.
 */
package app.di

import app.api2.DocsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition04 : (Scope, ParametersHolder) -> DocsService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): DocsService = NetworkModule.provideDocApi(
        retrofit = scope.get(),
    )
}
