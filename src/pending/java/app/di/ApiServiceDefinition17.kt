/*
 * Supplies Koin with an AlnoTecService by handing the Retrofit instance resolved from the scope to
 * NetworkModule.provideAlnoTecService, ignoring call parameters.
 */
package app.di

import app.api2.AlnoTecService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiServiceDefinition17 : (Scope, ParametersHolder) -> AlnoTecService {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AlnoTecService = NetworkModule.provideAlnoTecService(
        retrofit = scope.get(),
    )
}
