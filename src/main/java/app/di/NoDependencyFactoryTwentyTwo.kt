/*
 * Supplies a ToolSorter built with its no-argument constructor and no scope lookups.
 */
package app.di

import app.toolfilter.ToolSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwentyTwo(scope: Scope, parametersHolder: ParametersHolder): ToolSorter {
	return ToolSorter()
}
