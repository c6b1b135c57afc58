/*
 * Koin definition typed as VehicleSource. Each invoke wraps the scope's VehicleApi in a new
 * SetupVehicleFlowSource, so callers only see the interface, and parameters are ignored.
 */
package app.di

import app.vehicle.api.VehicleApi
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vehicle.providers.SetupVehicleFlowSource
import vehicle.providers.VehicleSource

internal object SetupVehicleFlowSourceFactory : Lambda<VehicleSource>(2), Function2<Scope, ParametersHolder, VehicleSource> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleSource {
        return SetupVehicleFlowSource(scope.get<VehicleApi>())
    }
}
