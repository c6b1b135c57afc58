/*
 * Supplies Koin with a RentalApi by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideRentalApi, ignoring call parameters.
 */
package app.di

import app.api2.RentalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition06 : (Scope, ParametersHolder) -> RentalApi {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): RentalApi = NetworkModule.provideRentalApi(
        retrofit = scope.get(),
    )
}
