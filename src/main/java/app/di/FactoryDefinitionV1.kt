/*
 * Provides TripsSource as a RentalTripsSource, resolving the trips service and the rental car
 * service from the Koin scope by their declared types; parameters are ignored.
 */
package app.di

import app.trips4.TripsSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionV1 : ((Scope, ParametersHolder) -> TripsSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		app.trips4.RentalTripsSource(
			tripsService = scope.get(),
			rentalCarService = scope.get(),
		)
}
