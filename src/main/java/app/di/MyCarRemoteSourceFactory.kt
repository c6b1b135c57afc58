package app.di

import app.api2.GalreRioService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

/**
 * Koin definition; GalreRioService is built on the scope's Retrofit, and resolution fails
 * if none is registered.
 */
private object MyCarRemoteSourceFactory : (Scope, ParametersHolder) -> GalreRioService {
    override fun invoke(scope: Scope, params: ParametersHolder): GalreRioService =
        NetworkModule.provideGalreRioApi(scope.get<Retrofit>())
}
