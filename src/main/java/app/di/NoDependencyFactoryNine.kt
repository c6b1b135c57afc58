/*
 * Supplies a UserSorter built with its empty constructor, with no dependencies.
 */
package app.di

import app.users.UserSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryNine(scope: Scope, parametersHolder: ParametersHolder): UserSorter {
	return UserSorter()
}
