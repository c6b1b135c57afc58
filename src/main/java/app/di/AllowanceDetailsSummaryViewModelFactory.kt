/*
 * Koin-shaped definition that ignores its scope and parameters and returns a new
 * AllowanceDetailsSummaryViewModel on each call, visible only within its module.
 */
package app.di

import app.allowancesummary.AllowanceDetailsSummaryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AllowanceDetailsSummaryViewModelFactory: (Scope, ParametersHolder) -> AllowanceDetailsSummaryViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): AllowanceDetailsSummaryViewModel {
        return AllowanceDetailsSummaryViewModel()
    }
}
