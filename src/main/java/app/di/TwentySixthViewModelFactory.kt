/*
 * Creates a new WorkOrderProjectsViewModel on each call, reading neither the Koin scope nor any
 * parameters from the holder.
 */
package app.di

import app.companies.WorkOrderProjectsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentySixthViewModelFactory :
    (Scope, ParametersHolder) -> WorkOrderProjectsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): WorkOrderProjectsViewModel =
        WorkOrderProjectsViewModel()
}
