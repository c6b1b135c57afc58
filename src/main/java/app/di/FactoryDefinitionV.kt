/*
 * Assembles a TripsApprovalManager from five dependencies, each resolved from the Koin scope by
 * the type of its named constructor argument, so a missing definition for any one makes the call
 * fail; parameters are ignored.
 */
package app.di

import app.trips4.TripsApprovalManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionV : ((Scope, ParametersHolder) -> TripsApprovalManager) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		TripsApprovalManager(
			braroVelManager = scope.get(),
			braroVelMessageManager = scope.get(),
			tripMessageManager = scope.get(),
			settingsManager = scope.get(),
			analytics = scope.get(),
		)
}
