/*
 * Produces the ApiExceptionFormatter from the argument-free
 * NetworkModule.provideApiExceptionFormatter, so this definition pulls nothing from the scope and
 * ignores call parameters.
 */
package app.di

import app.errorreport.ApiExceptionFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepositorySingleDefinition01 : (Scope, ParametersHolder) -> ApiExceptionFormatter {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ApiExceptionFormatter = NetworkModule.provideApiExceptionFormatter()
}
