/*
 * Builds a new ToolCategorySorter per invoke, with no dependencies from the scope and no use of
 * the parameters.
 */
package app.di

import app.toolfilter.ToolCategorySorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionT2 : ((Scope, ParametersHolder) -> ToolCategorySorter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ToolCategorySorter()
}
