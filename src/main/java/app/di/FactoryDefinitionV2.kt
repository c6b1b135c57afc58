package app.di

import app.tools.TelvoRoSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionV2 : ((Scope, ParametersHolder) -> TelvoRoSorter) {
	/**
	 * Returns a new TelvoRoSorter on each call, with no injected dependencies.
	 */
	override fun invoke(scope: Scope, bundle: ParametersHolder) = TelvoRoSorter()
}
