/*
 * Builds the SettingsViewModel from app.settings.vm, separate from the app.settings2 class, as a
 * new instance each call.
 */
package app.di

import app.settings.vm.SettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingsViewModelFactory: (Scope, ParametersHolder) -> SettingsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): SettingsViewModel {
        return SettingsViewModel()
    }
}
