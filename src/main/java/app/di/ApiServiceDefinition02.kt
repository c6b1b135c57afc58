/*
 * Supplies Koin with a KpiService by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideKpiApi, ignoring call parameters.
 */
package app.di

import app.api2.KpiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition02 : (Scope, ParametersHolder) -> KpiService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): KpiService = NetworkModule.provideKpiApi(
        retrofit = scope.get(),
    )
}
