/*
 * Returns a new ApproveStateConverter with no dependencies; createCompositeServiceFactory asks the
 * scope for this type.
 */
package app.di

import app.approval.ApproveStateConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryFive(scope: Scope, parametersHolder: ParametersHolder): ApproveStateConverter {
	return ApproveStateConverter()
}
