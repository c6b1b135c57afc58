/*
 * Builds the CreateUserViewModel from app.createuseradmin, not the one in ui.createuser, as a new
 * instance on every call.
 */
package app.di

import app.createuseradmin.CreateUserViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CreateUserAdminViewModelFactory: (Scope, ParametersHolder) -> CreateUserViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CreateUserViewModel {
        return CreateUserViewModel()
    }
}
