/*
 * Returns a new ToolsCalculator from its no-argument constructor, with no scope lookups.
 */
package app.di

import app.toolfilter.ToolsCalculator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactorySix(scope: Scope, parametersHolder: ParametersHolder): ToolsCalculator {
	return ToolsCalculator()
}
