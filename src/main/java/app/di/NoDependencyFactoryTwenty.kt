/*
 * Returns a new ProjectFilter from its no-argument constructor, with nothing resolved from the
 * scope.
 */
package app.di

import app.partner.ProjectFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwenty(scope: Scope, parametersHolder: ParametersHolder): ProjectFilter {
	return ProjectFilter()
}
