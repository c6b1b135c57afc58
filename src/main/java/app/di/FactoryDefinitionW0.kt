/*
 * Provides JournalTripsSource as an OperationJournalSource, with its trips service resolved from
 * the Koin scope on each invoke; parameters are ignored.
 */
package app.di

import app.trips4.JournalTripsSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW0 : ((Scope, ParametersHolder) -> JournalTripsSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		app.trips4.OperationJournalSource(
			tripsService = scope.get()
		)
}
