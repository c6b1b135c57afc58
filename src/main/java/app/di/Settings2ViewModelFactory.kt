/*
 * Builds the SettingsViewModel from app.settings2, not the one in app.settings.vm, creating a new
 * instance on every call.
 */
package app.di

import app.settings2.SettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object Settings2ViewModelFactory: (Scope, ParametersHolder) -> SettingsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): SettingsViewModel {
        return SettingsViewModel()
    }
}
