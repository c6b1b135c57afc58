/*
 * Builds a new ToolUnitFilter per invoke without scope dependencies; the Koin parameters are
 * ignored.
 */
package app.di

import app.tools.ToolUnitFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW2 : ((Scope, ParametersHolder) -> ToolUnitFilter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ToolUnitFilter()
}
