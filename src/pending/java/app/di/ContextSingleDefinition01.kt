/*
 * Produces SecureStorage through NetworkModule.provideSecureStorage, passing it the context
 * resolved from the Koin scope; call parameters are ignored by this definition.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.session.SecureStorage

internal object ContextSingleDefinition01 : (Scope, ParametersHolder) -> SecureStorage {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SecureStorage = NetworkModule.provideSecureStorage(
        context = scope.get(),
    )
}
