package app.di

import app.toolfilter.ToolsFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryFifteen(scope: Scope, parametersHolder: ParametersHolder): ToolsFilter {
	// Builds a new ToolsFilter on every call; neither argument is read.
	return ToolsFilter()
}
