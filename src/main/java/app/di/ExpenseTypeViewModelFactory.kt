/*
 * Builds a fresh ExpenseTypeViewModel on each call, matching Koin's definition shape; the scope
 * and parameters arguments are not read.
 */
package app.di

import expenses.select.ExpenseTypeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ExpenseTypeViewModelFactory : (Scope, ParametersHolder) -> ExpenseTypeViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ExpenseTypeViewModel {
        return ExpenseTypeViewModel()
    }

}
