/*
 * Returns an ApprovedExpenseSource typed as ExpenseSource, with its repository resolved by type
 * from the Koin scope; the parameters are not read.
 */
package app.di

import expenses2.ExpenseSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionT3 : ((Scope, ParametersHolder) -> ExpenseSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		expenses2.ApprovedExpenseSource(
			repository = scope.get()
		)
}
