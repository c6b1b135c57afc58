/*
 * Koin factory that builds the FleetService by handing the scope's Retrofit to
 * NetworkModule.createFleetService, ignoring injection parameters.
 */
package app.di

import app.api2.FleetService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

private object UserRemoteSourceFactory : (Scope, ParametersHolder) -> FleetService {
    override fun invoke(scope: Scope, params: ParametersHolder): FleetService =
        NetworkModule.createFleetService(scope.get<Retrofit>())
}
