/*
 * Builds a ServiceController directly, not through NetworkModule, resolving its context,
 * apiCoordinator and apiStubsService from the Koin scope by their parameter types; call parameters
 * go unused.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.modules2.ServiceController

internal object DataSourceSingleDefinition01 : (Scope, ParametersHolder) -> ServiceController {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ServiceController = ServiceController(
        context = scope.get(),
        apiCoordinator = scope.get(),
        apiStubsService = scope.get(),
    )
}
