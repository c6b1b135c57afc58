/*
 * Returns a new AdminUsersListViewModel on each call; the Koin scope and parameters play no part
 * in building it.
 */
package app.di

import adminusers.AdminUsersListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FifteenthViewModelFactory :
    (Scope, ParametersHolder) -> AdminUsersListViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): AdminUsersListViewModel = AdminUsersListViewModel()
}
