/*
 * Supplies Koin with a SensorApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideSensorApi, ignoring call parameters.
 */
package app.di

import app.api2.SensorApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition05 : (Scope, ParametersHolder) -> SensorApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SensorApi = NetworkModule.provideSensorApi(
        retrofit = scope.get(),
    )
}
