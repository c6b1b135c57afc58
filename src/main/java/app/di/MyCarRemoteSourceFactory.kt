/*
 * Koin factory that builds the DrivingBehaviorService by handing the scope's Retrofit to
 * NetworkModule.provideGalreRioApi; injection parameters go unused.
 */
package app.di

import app.api2.DrivingBehaviorService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

private object MyCarRemoteSourceFactory : (Scope, ParametersHolder) -> DrivingBehaviorService {
    override fun invoke(scope: Scope, params: ParametersHolder): DrivingBehaviorService =
        NetworkModule.provideGalreRioApi(scope.get<Retrofit>())
}
