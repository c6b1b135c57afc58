/*
 * Supplies a DistanceConfig built with its default constructor, with no dependencies from the
 * scope.
 */
package app.di

import app.toolfilter.DistanceConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryEleven(scope: Scope, parametersHolder: ParametersHolder): DistanceConfig {
	return DistanceConfig()
}
