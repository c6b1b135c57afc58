/*
 * Supplies Koin with a VehicleControlApi by handing the Retrofit instance resolved from the scope
 * to NetworkModule.provideVehicleControlApi, ignoring call parameters.
 */
package app.di

import app.api2.VehicleControlApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition03 : (Scope, ParametersHolder) -> VehicleControlApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VehicleControlApi = NetworkModule.provideVehicleControlApi(
        retrofit = scope.get(),
    )
}
