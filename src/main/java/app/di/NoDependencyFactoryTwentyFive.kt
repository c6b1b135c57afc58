/*
 * Supplies a CommonQuickActionMenuUseCase built through its empty constructor, with no
 * dependencies resolved from the scope.
 */
package app.di

import app.quickactions.CommonQuickActionMenuUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwentyFive(scope: Scope, parametersHolder: ParametersHolder): CommonQuickActionMenuUseCase {
	return CommonQuickActionMenuUseCase()
}
