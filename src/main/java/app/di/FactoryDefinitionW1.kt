/*
 * Builds a new VehicleMaintenanceFilter on each invoke, with no scope lookups and no use of the
 * passed parameters.
 */
package app.di

import app.maintenance4.VehicleMaintenanceFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW1 : ((Scope, ParametersHolder) -> VehicleMaintenanceFilter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = VehicleMaintenanceFilter()
}
