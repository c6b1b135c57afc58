/*
 * Defers a Koin lookup of UserAccess until the function is invoked, forwarding the stored
 * qualifier and the parameters supplier to the scope's get call each time, so every invocation
 * performs a new lookup.
 */
package app.di

import app.access.UserAccess
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ScopeInjectionLazy<T>(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> T {

    // Resolves from the component's own scope, or from the root scope otherwise.
    @OptIn(KoinInternalApi::class)
    override fun invoke(): T {
        // A component without its own scope can only reach definitions through the root scope of
        // the Koin container it reports.
        if (component !is KoinScopeComponent) {
            val koin = component.getKoin()
            val scope = koin.scopeRegistry.rootScope
            return scope.get(UserAccess::class, qualifier, parameters)
        } else {
            val scope = component.scope
            return scope.get(UserAccess::class, qualifier, parameters)
        }
    }

}
