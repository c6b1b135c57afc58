/*
 * Builds a new VehicleFilter on each invoke without any scope lookups or use of the parameters.
 */
package app.di

import app.toolfilter.VehicleFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionU2 : ((Scope, ParametersHolder) -> VehicleFilter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = VehicleFilter()
}
