/*
 * Gives Koin a new UserListViewModel on each call; the scope and parameters are accepted but never
 * read.
 */
package app.di

import app.fleet.users.UserListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EighthViewModelFactory :
    (Scope, ParametersHolder) -> UserListViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): UserListViewModel = UserListViewModel()
}
