/*
 * Koin definition typed as VehicleBookingRepository. Each invoke builds a
 * DelegatingBookingRepository over the scope's VehicleApi, and Koin throws if no VehicleApi is
 * registered; parameters are ignored.
 */
package app.di

import app.vehicle.api.VehicleApi
import app.vehicle2.DelegatingBookingRepository
import app.vehicle2.VehicleBookingRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DelegatingBookingRepositoryFactory : Lambda<VehicleBookingRepository>(2), Function2<Scope, ParametersHolder, VehicleBookingRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleBookingRepository {
        return DelegatingBookingRepository(scope.get<VehicleApi>())
    }
}
