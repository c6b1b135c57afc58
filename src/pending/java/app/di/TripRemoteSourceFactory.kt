/*
 * Koin factory that builds the VehicleApi by passing the scope's Retrofit to
 * NetworkModule.createVehicleApi and ignoring injection parameters.
 */
package app.di

import app.api2.VehicleApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

private object TripRemoteSourceFactory : (Scope, ParametersHolder) -> VehicleApi {
    override fun invoke(scope: Scope, params: ParametersHolder): VehicleApi =
        NetworkModule.createVehicleApi(scope.get<Retrofit>())
}
