/*
 * Creates a new CompaniesViewModel with its no-argument constructor on every call, ignoring scope
 * and parameters.
 */
package app.di

import organizations.CompaniesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TenthViewModelFactory :
    (Scope, ParametersHolder) -> CompaniesViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CompaniesViewModel = CompaniesViewModel()
}
