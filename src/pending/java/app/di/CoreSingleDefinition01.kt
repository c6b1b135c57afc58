/*
 * Produces the SessionStore through NetworkModule.provideSessionStore, passing it the storage
 * resolved from the Koin scope; call parameters are ignored.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import session.SessionStore

internal object CoreSingleDefinition01 : (Scope, ParametersHolder) -> SessionStore {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SessionStore = NetworkModule.provideSessionStore(
        storage = scope.get(),
    )
}
