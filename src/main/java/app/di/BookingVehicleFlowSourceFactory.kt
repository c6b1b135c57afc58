/*
 * Koin definition typed as VehicleSource. Each invoke builds a BookingVehicleFlowSource around the
 * scope's VehicleApi, so callers only see the interface, and passed parameters are ignored.
 */
package app.di

import app.vehicle.api.VehicleApi
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vehicle.providers.BookingVehicleFlowSource
import vehicle.providers.VehicleSource

internal object BookingVehicleFlowSourceFactory : Lambda<VehicleSource>(2), Function2<Scope, ParametersHolder, VehicleSource> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleSource {
        return BookingVehicleFlowSource(scope.get<VehicleApi>())
    }
}
