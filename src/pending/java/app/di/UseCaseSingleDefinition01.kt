/*
 * Builds the ApiClientFactory through NetworkModule.provideApiClientFactory, resolving all eight
 * collaborators, namely session, session store, three interceptors, crash reporter, report builder
 * and exception formatter, from the Koin scope, so each must be registered in the container; call
 * parameters go unused.
 */
package app.di

import app.api3.ApiClientFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UseCaseSingleDefinition01 : (Scope, ParametersHolder) -> ApiClientFactory {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ApiClientFactory = NetworkModule.provideApiClientFactory(
        session = scope.get(),
        sessionStore = scope.get(),
        userCodeInterceptor = scope.get(),
        nonJsonResponseInterceptor = scope.get(),
        mockResponseInterceptor = scope.get(),
        crashReporter = scope.get(),
        reportBuilder = scope.get(),
        apiExceptionFormatter = scope.get(),
    )
}
