/*
 * Returns a new UserFilter from its default constructor, with no dependencies.
 */
package app.di

import app.users.UserFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwo(scope: Scope, parametersHolder: ParametersHolder): UserFilter {
	return UserFilter()
}
