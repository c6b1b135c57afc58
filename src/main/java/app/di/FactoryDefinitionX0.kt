/*
 * Provides JournalTripsSource as a ManagerJournalSource whose trips service is fetched from the
 * Koin scope on each invoke; the parameters are unused.
 */
package app.di

import app.trips4.JournalTripsSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionX0 : ((Scope, ParametersHolder) -> JournalTripsSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		app.trips4.ManagerJournalSource(
			tripsService = scope.get()
		)
}
