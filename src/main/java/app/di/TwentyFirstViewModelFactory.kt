/*
 * Returns a new MenuViewModel on every call and ignores both the scope and the parameters.
 */
package app.di

import menu.MenuViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentyFirstViewModelFactory :
    (Scope, ParametersHolder) -> MenuViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MenuViewModel = MenuViewModel()
}
