/*
 * Creates an InstallDeviceQuickActionMenu, pulling the quick-action use case and the user settings
 * service from the Koin scope, each matched by its constructor parameter's type; parameters are
 * ignored.
 */
package app.di

import app.quickactions.InstallDeviceQuickActionMenu
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionT0 : ((Scope, ParametersHolder) -> InstallDeviceQuickActionMenu) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		InstallDeviceQuickActionMenu(
			commonQuickActionMenuUseCase = scope.get(),
			userSettingsService = scope.get(),
		)
}
