/*
 * Supplies Koin with a LocationService by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideLocationApi, ignoring call parameters.
 */
package app.di

import app.api2.LocationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition15 : (Scope, ParametersHolder) -> LocationService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): LocationService = NetworkModule.provideLocationApi(
        retrofit = scope.get(),
    )
}
