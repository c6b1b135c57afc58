/*
 * Builds a new MachineFilters instance on each invoke with no scope dependencies or use of the
 * parameters.
 */
package app.di

import app.machines4.MachineFilters
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionY0 : ((Scope, ParametersHolder) -> MachineFilters) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = MachineFilters()
}
