/*
 * Supplies Koin with a RentalCarApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideRentalCarApi, ignoring call parameters.
 */
package app.di

import app.api2.RentalCarApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition01 : (Scope, ParametersHolder) -> RentalCarApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): RentalCarApi = NetworkModule.provideRentalCarApi(
        retrofit = scope.get(),
    )
}
