/*
 * Supplies a MonthlyRefuelingGrouper built through its empty constructor, with no dependencies
 * from the scope.
 */
package app.di

import app.refueling.MonthlyRefuelingGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactorySeventeen(scope: Scope, parametersHolder: ParametersHolder): MonthlyRefuelingGrouper {
	return MonthlyRefuelingGrouper()
}
