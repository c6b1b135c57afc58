package app.di

import app.quickactions.AlbeRiaQuickActionMenu
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionT0 : ((Scope, ParametersHolder) -> AlbeRiaQuickActionMenu) {
	/**
	 * Resolves both dependencies from the scope by parameter type; Koin throws if either lacks a
	 * definition.
	 */
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		AlbeRiaQuickActionMenu(
			commonQuickActionMenuUseCase = scope.get(),
			userSettingsService = scope.get(),
		)
}
