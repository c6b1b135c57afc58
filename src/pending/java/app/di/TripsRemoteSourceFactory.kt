/*
 * Koin factory that builds the ProjectsService by passing the scope's Retrofit to
 * NetworkModule.createProjectsService; injection parameters go unused.
 */
package app.di

import app.api2.ProjectsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

private object TripsRemoteSourceFactory : (Scope, ParametersHolder) -> ProjectsService {
    override fun invoke(scope: Scope, params: ParametersHolder): ProjectsService =
        NetworkModule.createProjectsService(scope.get<Retrofit>())
}
