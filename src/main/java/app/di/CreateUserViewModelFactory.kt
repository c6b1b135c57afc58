/*
 * Builds the CreateUserViewModel from ui.createuser, a different class from the
 * app.createuseradmin one, as a new instance each call.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ui.createuser.CreateUserViewModel

internal object CreateUserViewModelFactory : (Scope, ParametersHolder) -> CreateUserViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CreateUserViewModel {
        return CreateUserViewModel()
    }
}
