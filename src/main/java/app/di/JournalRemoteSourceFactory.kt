/*
 * Koin factory that resolves the scope's Retrofit and returns NetworkModule.provideMachineApi's
 * MachineApi.
 */
package app.di

import app.api2.MachineApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

private object JournalRemoteSourceFactory : (Scope, ParametersHolder) -> MachineApi {
    /**
     * The ParametersHolder is ignored, so callers cannot change the result.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MachineApi =
        NetworkModule.provideMachineApi(scope.get<Retrofit>())
}
