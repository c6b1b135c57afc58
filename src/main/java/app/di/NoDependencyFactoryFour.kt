/*
 * Supplies a TicketTotalsCalculator built through its empty constructor, with nothing resolved
 * from the scope.
 */
package app.di

import app.ticket.grouping.TicketTotalsCalculator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryFour(scope: Scope, parametersHolder: ParametersHolder): TicketTotalsCalculator {
	return TicketTotalsCalculator()
}
