/*
 * Supplies an ApproveStatusResolver built with its default constructor, with nothing taken from
 * the scope.
 */
package app.di

import approval2.ApproveStatusResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwentyOne(scope: Scope, parametersHolder: ParametersHolder): ApproveStatusResolver {
	return ApproveStatusResolver()
}
