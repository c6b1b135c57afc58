/*
 * Returns a new RefuelingSorter from its no-argument constructor, with no scope lookups.
 */
package app.di

import app.refueling.RefuelingSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryFourteen(scope: Scope, parametersHolder: ParametersHolder): RefuelingSorter {
	return RefuelingSorter()
}
