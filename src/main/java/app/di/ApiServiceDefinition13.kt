/*
 * Supplies Koin with a PrileViaService by handing the Retrofit instance resolved from the scope to
 * NetworkModule.providePrileViaApi, ignoring call parameters.
 */
package app.di

import app.api2.PrileViaService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition13 : (Scope, ParametersHolder) -> PrileViaService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PrileViaService = NetworkModule.providePrileViaApi(
        retrofit = scope.get(),
    )
}
