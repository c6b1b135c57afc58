/*
 * Returns a new NotificationSorter from its no-argument constructor, with nothing resolved from
 * the scope.
 */
package app.di

import notifications2.NotificationSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactorySeven(scope: Scope, parametersHolder: ParametersHolder): NotificationSorter {
	return NotificationSorter()
}
