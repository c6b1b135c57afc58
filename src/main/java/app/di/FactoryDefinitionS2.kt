/*
 * Builds a new ToolCategoryFilter on each invoke, taking no dependencies from the Koin scope and
 * ignoring the passed parameters.
 */
package app.di

import app.toolfilter.ToolCategoryFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionS2 : ((Scope, ParametersHolder) -> ToolCategoryFilter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ToolCategoryFilter()
}
