/*
 * Supplies Koin with a TripsService by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideTripApi, ignoring call parameters.
 */
package app.di

import app.api2.TripsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition11 : (Scope, ParametersHolder) -> TripsService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TripsService = NetworkModule.provideTripApi(
        retrofit = scope.get(),
    )
}
