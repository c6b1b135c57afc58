/*
 * Supplies a TicketSelectionHelper built through its empty constructor, with nothing taken from
 * the scope.
 */
package app.di

import app.ticket.grouping.TicketSelectionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryThirteen(scope: Scope, parametersHolder: ParametersHolder): TicketSelectionHelper {
	return TicketSelectionHelper()
}
