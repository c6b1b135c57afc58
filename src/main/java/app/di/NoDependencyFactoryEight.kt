/*
 * Returns a new TicketTripGrouper from its no-argument constructor, taking nothing from the Koin
 * scope.
 */
package app.di

import app.ticket.grouping.TicketTripGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryEight(scope: Scope, parametersHolder: ParametersHolder): TicketTripGrouper {
	return TicketTripGrouper()
}
