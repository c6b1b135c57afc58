/*
 * Koin definition that makes a new AccidentsLoader on each invoke. It passes in the VehicleApi
 * resolved from the given scope and never reads the parameters holder.
 */
package app.di

import accident.AccidentsLoader
import app.vehicle.api.VehicleApi
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccidentsLoaderFactory : Lambda<AccidentsLoader>(2), Function2<Scope, ParametersHolder, AccidentsLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccidentsLoader {
        return AccidentsLoader(scope.get<VehicleApi>())
    }
}
