/*
 * Builds a new ExpenseSorter on each invoke, resolving nothing from the scope and ignoring the
 * parameters.
 */
package app.di

import expenses2.ExpenseSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW3 : ((Scope, ParametersHolder) -> ExpenseSorter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ExpenseSorter()
}
