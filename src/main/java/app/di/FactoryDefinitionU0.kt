/*
 * Creates a VehicleQuickActionMenu from two scope lookups, the quick-action use case and the user
 * settings service, each matched by its constructor parameter's type; the parameters are ignored.
 */
package app.di

import app.quickactions.VehicleQuickActionMenu
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionU0 : ((Scope, ParametersHolder) -> VehicleQuickActionMenu) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		VehicleQuickActionMenu(
			commonQuickActionMenuUseCase = scope.get(),
			userSettingsService = scope.get(),
		)
}
