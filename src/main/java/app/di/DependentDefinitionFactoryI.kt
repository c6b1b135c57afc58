/*
 * Supplies Koin with a ServiceBookingLoader built on a VehicleApi taken from the calling scope.
 */
package app.di

import app.vehicle.api.VehicleApi
import app.vehicle2.ServiceBookingLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DependentDefinitionFactoryI : (Scope, ParametersHolder) -> ServiceBookingLoader {
    override fun invoke(first: Scope, second: ParametersHolder): ServiceBookingLoader {
        // Koin throws here when no VehicleApi definition can be reached; the parameters go unused.
        return ServiceBookingLoader(first.get<VehicleApi>())
    }
}
