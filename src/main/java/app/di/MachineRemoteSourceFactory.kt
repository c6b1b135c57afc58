/*
 * Koin factory that builds the DeviceService by passing the scope's Retrofit to
 * NetworkModule.provideDeviceApi; injection parameters go unused.
 */
package app.di

import app.api2.DeviceService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

private object MachineRemoteSourceFactory : (Scope, ParametersHolder) -> DeviceService {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceService =
        NetworkModule.provideDeviceApi(scope.get<Retrofit>())
}
