/*
 * Koin factory that builds the ApiRequestContext from three interceptors and the SessionStore, all
 * resolved from the scope, through NetworkModule.createApiRequestContext.
 */
package app.di

import http.ApiRequestContext
import app.network.HostRedirectInterceptor
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import store.SessionStore

private object TripRepositoryFactory : (Scope, ParametersHolder) -> ApiRequestContext {
    /**
     * Each argument is resolved by type from the same scope, and they are passed positionally, so
     * their order must follow createApiRequestContext's parameter list; injection parameters are
     * ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ApiRequestContext =
        NetworkModule.createApiRequestContext(
            scope.get<UserCodeInterceptor>(),
            scope.get<SessionStore>(),
            scope.get<NonJsonResponseInterceptor>(),
            scope.get<MockResponseInterceptor>(),
            scope.get<HostRedirectInterceptor>(),
        )
}
