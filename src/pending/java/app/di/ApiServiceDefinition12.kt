/*
 * Supplies Koin with a FileApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideFileApi, ignoring call parameters.
 */
package app.di

import app.api2.FileApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition12 : (Scope, ParametersHolder) -> FileApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): FileApi = NetworkModule.provideFileApi(
        retrofit = scope.get(),
    )
}
