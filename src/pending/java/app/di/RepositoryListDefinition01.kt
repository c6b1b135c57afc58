/*
 * Produces the list of ApiErrorListener through NetworkModule.provideApiErrorListeners, resolving
 * its report builder, formatter and crash reporter from the Koin scope; call parameters go unused.
 */
package app.di

import app.errorreport.ApiErrorListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepositoryListDefinition01 : (Scope, ParametersHolder) -> List<ApiErrorListener> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): List<ApiErrorListener> = NetworkModule.provideApiErrorListeners(
        reportBuilder = scope.get(),
        formatter = scope.get(),
        crashReporter = scope.get(),
    )
}
