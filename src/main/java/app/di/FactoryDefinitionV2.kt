/*
 * Builds a new ToolUnitSorter per invoke with no scope dependencies; the Koin parameters are not
 * read.
 */
package app.di

import app.tools.ToolUnitSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionV2 : ((Scope, ParametersHolder) -> ToolUnitSorter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ToolUnitSorter()
}
