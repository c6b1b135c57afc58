/*
 * Produces the Json instance from NetworkModule.provideJson, which takes no arguments, so nothing
 * is resolved from the scope.
 */
package app.di

import json.Json
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkSingleDefinition01 : (Scope, ParametersHolder) -> Json {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Json = NetworkModule.provideJson()
}
