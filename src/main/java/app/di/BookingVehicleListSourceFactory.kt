/*
 * Koin definition typed as VehicleSource. Each invoke wraps the scope's VehicleApi in a new
 * BookingVehicleListSource, keeping the concrete class behind the interface, and parameters go
 * unused.
 */
package app.di

import app.vehicle.api.VehicleApi
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vehicle.providers.BookingVehicleListSource
import vehicle.providers.VehicleSource

internal object BookingVehicleListSourceFactory : Lambda<VehicleSource>(2), Function2<Scope, ParametersHolder, VehicleSource> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleSource {
        return BookingVehicleListSource(scope.get<VehicleApi>())
    }
}
