/*
 * Returns a new LocationPointsDiffer from its no-argument constructor, with nothing taken from the
 * scope.
 */
package app.di

import app.locations.LocationPointsDiffer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryNineteen(scope: Scope, parametersHolder: ParametersHolder): LocationPointsDiffer {
	return LocationPointsDiffer()
}
