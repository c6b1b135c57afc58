package app.di

import app.tools.TelvoRoFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW2 : ((Scope, ParametersHolder) -> TelvoRoFilter) {
	/**
	 * Creates a fresh TelvoRoFilter per invocation, with nothing taken from the scope.
	 */
	override fun invoke(scope: Scope, bundle: ParametersHolder) = TelvoRoFilter()
}
