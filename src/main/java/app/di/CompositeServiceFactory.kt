/*
 * Builds an ApproveStateUseCase by resolving both of its converters from the given Koin scope.
 */
package app.di

import app.approval.ApproveStateConverter
import app.approval.ApproveStateUseCase
import app.approval.PartnerStateConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: С 2 зависимостями
 */
internal fun createCompositeServiceFactory(scope: Scope, parametersHolder: ParametersHolder): ApproveStateUseCase {
	// Arguments resolve left to right, so a missing ApproveStateConverter throws before
	// PartnerStateConverter is requested.
	return ApproveStateUseCase(
		scope.get(ApproveStateConverter::class, null, null),
		scope.get(PartnerStateConverter::class, null, null)
	)
}
