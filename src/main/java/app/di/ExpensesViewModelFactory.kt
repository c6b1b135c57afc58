/*
 * Creates an ExpensesViewModel whose single constructor argument is the first injection parameter,
 * with its type inferred from that constructor.
 */
package app.di

import expenses.ExpensesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExpensesViewModelFactory : (Scope, ParametersHolder) -> ExpensesViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): ExpensesViewModel {
        return ExpensesViewModel(holder.component1())
    }
}
