/*
 * Provides TripsSource as a FleetManagerTripsRepository whose trips service is resolved from the
 * Koin scope on each invoke; the parameters bundle is unused.
 */
package app.di

import app.trips4.TripsSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionT1 : ((Scope, ParametersHolder) -> TripsSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		app.trips4.FleetManagerTripsRepository(
			tripsService = scope.get()
		)
}
