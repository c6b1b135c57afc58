/*
 * Returns an AttestedExpenseSource typed as ExpenseSource, resolving its repository from the Koin
 * scope by its declared type; the parameters bundle is not read.
 */
package app.di

import expenses2.ExpenseSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionU3 : ((Scope, ParametersHolder) -> ExpenseSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		expenses2.AttestedExpenseSource(
			repository = scope.get()
		)
}
