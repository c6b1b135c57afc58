/*
 * Supplies a LocationsSorter built with its default constructor and no dependencies.
 */
package app.di

import app.locations.LocationsSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactorySixteen(scope: Scope, parametersHolder: ParametersHolder): LocationsSorter {
	return LocationsSorter()
}
