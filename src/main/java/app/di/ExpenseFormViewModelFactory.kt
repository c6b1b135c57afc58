/*
 * Builds a fresh ExpenseFormViewModel on each call, matching Koin's definition shape; the scope
 * and parameters arguments are not read.
 */
package app.di

import expense.ui.ExpenseFormViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ExpenseFormViewModelFactory : (Scope, ParametersHolder) -> ExpenseFormViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ExpenseFormViewModel {
        return ExpenseFormViewModel()
    }

}
