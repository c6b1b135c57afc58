/*
 * Builds a fresh AccountSettingsViewModel on each call, fitting Koin's definition shape; the scope
 * and parameters passed in are ignored.
 */
package app.di

import app.settings.AccountSettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AccountSettingsViewModelFactory : (Scope, ParametersHolder) -> AccountSettingsViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AccountSettingsViewModel {
        return AccountSettingsViewModel()
    }

}
