/*
 * Returns a new AccidentsSorter from its no-argument constructor, with no scope lookups.
 */
package app.di

import accident.AccidentsSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryThree(scope: Scope, parametersHolder: ParametersHolder): AccidentsSorter {
	return AccidentsSorter()
}
