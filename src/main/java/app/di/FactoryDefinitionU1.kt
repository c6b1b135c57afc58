/*
 * Builds a MachineLookup from the machine and devices services, both fetched from the Koin scope
 * by their declared types; the parameters are unused.
 */
package app.di

import app.machines4.MachineLookup
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionU1 : ((Scope, ParametersHolder) -> MachineLookup) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		MachineLookup(
			machineService = scope.get(),
			devicesService = scope.get()
		)
}
