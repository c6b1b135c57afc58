/*
 * Koin factory that builds the UserCodeInterceptor from the scope's Session through
 * NetworkModule.createUserCodeInterceptor.
 */
package app.di

import app.network.UserCodeInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.session.Session

private object ConfigServiceFactory : (Scope, ParametersHolder) -> UserCodeInterceptor {
    /**
     * Any injection parameters are ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): UserCodeInterceptor =
        NetworkModule.createUserCodeInterceptor(scope.get<Session>())
}
