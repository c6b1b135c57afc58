/*
 * Koin factory that builds the Retrofit instance from four values resolved by type in the scope:
 * the ApiRequestContext, f_2.a_2, c_2.a_2 and Session.
 */
package app.di

import http.ApiRequestContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.c_2
import retrofit2.f_2
import app.session.Session

private object RetrofitClientFactory : (Scope, ParametersHolder) -> Retrofit {
    /**
     * Koin's get fails if any of these four types has no definition visible from this scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Retrofit =
        NetworkModule.createRetrofit(
            scope.get<ApiRequestContext>(),
            scope.get<f_2.a_2>(),
            scope.get<c_2.a_2>(),
            scope.get<Session>(),
        )
}
