/*
 * Returns a new NotApprovedExpenseSource as an ExpenseSource, resolving its repository from the
 * Koin scope by its declared type; the parameters go unused.
 */
package app.di

import expenses2.ExpenseSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionS3 : ((Scope, ParametersHolder) -> ExpenseSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		expenses2.NotApprovedExpenseSource(
			repository = scope.get()
		)
}
