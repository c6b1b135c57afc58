/*
 * Creates a new ToolUsersListViewModel on each invocation with its no-argument constructor, in the
 * function shape of a Koin definition.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ui.ToolUsersListViewModel

internal object ToolUsersListViewModelFactory : (Scope, ParametersHolder) -> ToolUsersListViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ToolUsersListViewModel {
        return ToolUsersListViewModel()
    }
}
