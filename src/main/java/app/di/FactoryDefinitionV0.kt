/*
 * Creates a DriverQuickActionMenu whose quick-action use case and user settings service both come
 * from the Koin scope by type; the parameters go unused.
 */
package app.di

import app.quickactions.DriverQuickActionMenu
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionV0 : ((Scope, ParametersHolder) -> DriverQuickActionMenu) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		DriverQuickActionMenu(
			commonQuickActionMenuUseCase = scope.get(),
			userSettingsService = scope.get(),
		)
}
