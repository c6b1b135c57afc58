/*
 * Creates a new SelectedCompanyViewModel on every call and reads neither the Koin scope nor the
 * passed parameters.
 */
package app.di

import organizations.SelectedCompanyViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EighteenthViewModelFactory :
    (Scope, ParametersHolder) -> SelectedCompanyViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): SelectedCompanyViewModel =
        SelectedCompanyViewModel()
}
