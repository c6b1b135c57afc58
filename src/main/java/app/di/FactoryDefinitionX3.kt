/*
 * Builds an AccidentResolver from the machine and fleet services, both resolved from the Koin
 * scope by their declared types; parameters are ignored.
 */
package app.di

import accident.AccidentResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionX3 : ((Scope, ParametersHolder) -> AccidentResolver) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		AccidentResolver(
			machineService = scope.get(),
			fleetService = scope.get()
		)
}
