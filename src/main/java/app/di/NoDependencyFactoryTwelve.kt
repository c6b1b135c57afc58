/*
 * Supplies a LocationsFilter built with its default constructor and no dependencies.
 */
package app.di

import app.locations.LocationsFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwelve(scope: Scope, parametersHolder: ParametersHolder): LocationsFilter {
	return LocationsFilter()
}
