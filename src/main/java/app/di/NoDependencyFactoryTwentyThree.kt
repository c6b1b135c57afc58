/*
 * Returns a new KpiSorter from its empty constructor, with no dependencies.
 */
package app.di

import app.kpi.KpiSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwentyThree(scope: Scope, parametersHolder: ParametersHolder): KpiSorter {
	return KpiSorter()
}
