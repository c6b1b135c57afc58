/*
 * Builds a new ExpenseGrouper on each invoke, taking nothing from the scope or the parameters.
 */
package app.di

import expenses3.ExpenseGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionV3 : ((Scope, ParametersHolder) -> ExpenseGrouper) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ExpenseGrouper()
}
